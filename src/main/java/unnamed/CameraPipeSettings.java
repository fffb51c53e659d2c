/*
 * Camera pipe settings: the camera opener, the status monitor and the event listener.
 */
package unnamed;

public final class CameraPipeSettings {
    public CameraPipeSettings(CameraOpener opener, CameraInteropConfig statusMonitor, CameraEventListener listener) {
    }
}
