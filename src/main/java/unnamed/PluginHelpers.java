/*
 * Small helpers shared across the app: map access and number clamping. It extends AppLog, so
 * AppLog's static helpers (logging, null-safe equality, libbox result conversion, client helpers)
 * are reachable under this name too.
 */
package unnamed;

public final class PluginHelpers extends AppLog {
    /** Whether debug logging is on for tag (adb shell setprop log.tag.TAG DEBUG). */
    public static boolean isDebugLoggable(String tag) {
        return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
    }

    /** value as a Map, or null when it is not one. */
    public static java.util.Map toMap(Object value) {
        return value instanceof java.util.Map ? (java.util.Map) value : null;
    }

    /** The map stored under key in map, or null (no map, no key, or not a map). */
    public static java.util.Map getMap(java.util.Map map, Object key) {
        return map != null ? toMap(map.get(key)) : null;
    }

    /** value kept within min..max. */
    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }
    public static void logDebug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
