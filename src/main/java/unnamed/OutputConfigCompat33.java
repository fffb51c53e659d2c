/*
 * OutputConfiguration calls that exist from API 33.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

/**
 * Each method passes its argument straight to the OutputConfiguration setter of the same name, so
 * each call must run only on API 33 or later, where those setters exist.
 */
public final class OutputConfigCompat33 {
    public static void setMirrorMode(OutputConfiguration config, int mode) {
        config.setMirrorMode(mode);
    }

    public static void setDynamicRangeProfile(OutputConfiguration config, long profile) {
        config.setDynamicRangeProfile(profile);
    }

    public static void setStreamUseCase(OutputConfiguration config, long useCase) {
        config.setStreamUseCase(useCase);
    }
}
