/*
 * A capture session of the camera pipeline: the handler of its processing node, null until the
 * pipeline is ready.
 */
package unnamed;

public final class CaptureSession {
    public volatile ProcessorNodeHandler processorHandler;
}
