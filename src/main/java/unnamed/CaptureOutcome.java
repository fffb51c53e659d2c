/*
 * The outcome of a still capture: the image, or the error that stopped it.
 */
package unnamed;

public final class CaptureOutcome {
    public final Object image;
    public final Throwable error;

    public CaptureOutcome(Object image, Throwable error) {
        this.image = image;
        this.error = error;
    }
}
