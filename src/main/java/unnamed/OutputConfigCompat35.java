/*
 * OutputConfiguration calls that exist from API 35.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public final class OutputConfigCompat35 {
    /** A configuration for an ImageReader of the given format and size. */
    public static OutputConfiguration create(int format, Size size) {
        return new OutputConfiguration(format, size);
    }
}
