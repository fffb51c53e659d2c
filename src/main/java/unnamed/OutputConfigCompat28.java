/*
 * OutputConfiguration calls that exist from API 28.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

public final class OutputConfigCompat28 {
    public static void setPhysicalCameraId(OutputConfiguration config, String id) {
        config.setPhysicalCameraId(id);
    }

    /** Checks that the finished configuration still has a surface group the platform accepts. */
    public static void commit(OutputConfiguration config) {
        if (config.getSurfaceGroupId() < OutputConfiguration.SURFACE_GROUP_ID_NONE) {
            throw new IllegalStateException("invalid surface group " + config.getSurfaceGroupId());
        }
    }
}
