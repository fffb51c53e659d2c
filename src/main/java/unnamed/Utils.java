/*
 * Small shared helpers: tagged debug and warning logs, and an atomic holder for a state value.
 */
package unnamed;

import android.util.Log;

public final class Utils {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static AtomicState atomicOf(Object value) {
        return new AtomicState(value);
    }
}
