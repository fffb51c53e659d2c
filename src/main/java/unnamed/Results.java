/*
 * Logging entry used by the media parsers; it goes through AppLog's level check.
 */
package unnamed;

public final class Results {
    public static void logWarning(String tag, String message) {
        AppLog.logWarning(tag, message);
    }
}
