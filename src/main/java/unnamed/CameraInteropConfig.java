/*
 * Camera interop configuration: opener holds the camera opener (CameraOpener),
 * statusMonitor the camera status monitor (CameraInteropConfig).
 */
package unnamed;

public class CameraInteropConfig {
    public Object opener;
    public Object statusMonitor;
}
