/*
 * Reports a problem that is handled but worth seeing in the log.
 */
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    public static void report(String message) {
        Log.e("ErrorReporter", message);
    }
    /** Logs a failure of the named operation with its stack trace. */
    public static void report(String where, Throwable error) {
        Log.e("ErrorReporter", where + " failed", error);
    }
}
