/*
 * Lets several surfaces share one camera output (API 26+).
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

public final class SurfaceSharingCompat {
    public static void enableSharing(OutputConfiguration config) {
        config.enableSurfaceSharing();
    }
}
