/*
 * OutputConfiguration calls that exist from API 26.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public final class OutputConfigCompat26 {
    /** A configuration whose surface (of class target) is given later. */
    public static OutputConfiguration createDeferred(Size size, Class target) {
        return new OutputConfiguration(size, target);
    }
}
