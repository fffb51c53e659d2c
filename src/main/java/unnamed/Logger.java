/*
 * Warning-level logging of a failure as a prefix joined to the error's message, under a given tag.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    /** Logs prefix + message under tag at warning level; a null message prints as "null". */
    public static void log(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }

    /** Same as log: a warning of prefix + message under tag. */
    public static void warn(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }

    /** prefix, the status code and suffix as one text, such as "(HTTP 502)." */
    public static String formatStatus(int status, String prefix, String suffix) {
        return prefix + status + suffix;
    }
}
