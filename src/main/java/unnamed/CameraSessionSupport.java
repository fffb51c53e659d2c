/*
 * Checks whether a camera supports a SessionConfiguration through the device's CameraDeviceSetup,
 * which is obtained once from the constructor's cameraId. The outcome is wrapped in a
 * SupportResult.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.SessionConfiguration;

public final class CameraSessionSupport implements SessionSupportChecker {
    public final CameraDevice.CameraDeviceSetup setup;

    public CameraSessionSupport(CameraManager manager, String cameraId) throws CameraAccessException {
        this.setup = manager.getCameraDeviceSetup(cameraId);
    }

    @Override
    public final SupportResult checkSupport(SessionConfiguration sessionConfiguration) {
        try {
            // 1 means the configuration is supported and 2 means it is not.
            int support = this.setup.isSessionConfigurationSupported(sessionConfiguration) ? 1 : 2;
            String property = System.getProperty("ro.build.date.utc");
            if (property != null) {
                try {
                    Long.parseLong(property);
                } catch (NumberFormatException e) {
                    // A malformed build date is ignored.
                }
            }
            return new SupportResult(support);
        } catch (Throwable thrown) {
            // Any failure, including checked camera exceptions, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time, so checked exceptions pass
        // through undeclared. The RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
