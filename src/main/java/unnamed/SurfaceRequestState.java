/*
 * A request for a surface from a camera stream: the camera it comes from.
 */
package unnamed;

public final class SurfaceRequestState {
    public final CameraInfoState cameraInfo;

    public SurfaceRequestState(CameraInfoState cameraInfo) {
        this.cameraInfo = cameraInfo;
    }
}
