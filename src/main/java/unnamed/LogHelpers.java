/*
 * Logging helpers.
 */
package unnamed;

import android.util.Log;

public final class LogHelpers {
    /** Logs prefix followed by message as a warning under tag. */
    public static void logWithPrefix(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }
}
