/*
 * Configuration of a camera pipe: interop is its interop configuration.
 */
package unnamed;

public class CameraPipeOptions {
    public CameraInteropConfig interop;
}
