/*
 * What is known of the camera behind a surface request: whether it can deliver YUV frames.
 */
package unnamed;

public final class CameraInfoState {
    public final boolean yuvSupported;

    public CameraInfoState(boolean yuvSupported) {
        this.yuvSupported = yuvSupported;
    }

    public boolean isYuvSupported() {
        return yuvSupported;
    }
}
