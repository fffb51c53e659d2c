/*
 * Logs a failure that the caller swallows.
 */
package unnamed;

import android.util.Log;

public final class FailureLogger {
    /** Logs a failure that the caller swallows, with its stack trace. */
    public static void logFailure(Throwable th) {
        Log.w("LxBox", "ignored failure: " + th, th);
    }
}
