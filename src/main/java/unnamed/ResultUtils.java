/*
 * Reads attempt results that hold either a value or a FailureWrapper in the value's place.
 */
package unnamed;

import android.util.Log;

public final class ResultUtils {
    /** The wrapped Throwable when the attempt failed, otherwise null. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureWrapper ? ((FailureWrapper) result).cause : null;
    }

    /** Logs a failure that the caller swallows, with its stack trace. */
    public static void logFailure(Throwable th) {
        Log.w("LxBox", "ignored failure: " + th, th);
    }
}
