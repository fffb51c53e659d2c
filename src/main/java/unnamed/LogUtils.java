/*
 * Small logging helpers that build the message from parts.
 */
package unnamed;

import android.util.Log;

public final class LogUtils {
    /** Logs prefix + detail at warning level under tag. */
    public static void warnConcat(String prefix, String detail, String tag) {
        Log.w(tag, prefix + detail);
    }
}
