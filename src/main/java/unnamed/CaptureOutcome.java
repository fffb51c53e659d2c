/*
 * The outcome of a still capture: the image, or the error that stopped it.
 */
package unnamed;

public final class CaptureOutcome {
}
