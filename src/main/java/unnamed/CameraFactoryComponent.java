/*
 * The component graph of the camera factory adapter: context, threads, camera pipe, interop, settings and provider.
 */
package unnamed;

import android.content.Context;

public final class CameraFactoryComponent {
    public Context context;
    public CameraThreadConfig threadConfig;
    public CameraPipe cameraPipe;
    public CameraInteropConfig interop;
    public CameraFactorySettings settings;
    public CameraComponentProvider provider;
}
