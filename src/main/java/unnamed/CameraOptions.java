/*
 * A finished use case configuration (a snapshot of its options), and the capture mode option.
 */
package unnamed;

public final class CameraOptions {
    public static final CameraOption CAPTURE_MODE = new CameraOption("camerax.core.imageCapture.captureMode", Integer.class, null);

    public CameraOptions(OptionSnapshot options) {
    }
}
