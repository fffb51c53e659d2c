/*
 * Small builders for call results: key/value pairs for reply maps, and the
 * stored limit after which a hanging core call (start or restart) is given up.
 */
package unnamed;

import android.content.Context;

public final class ResultHelpers {
    /** The boot preference holding the core hang limit in ms; 0 means the built-in default. */
    public static final String CORE_HANG_LIMIT_KEY = "core_hang_limit_ms";

    public static ValuePair pairOf(Object key, Object value) {
        return new ValuePair(key, value);
    }

    /**
     * Stores the hang limit (negative values count as 0, the default) in the "boxvpn_boot"
     * preferences, where the VPN service reads it when it arms its start and restart timers, and
     * answers the value stored.
     */
    public static long setCoreHangLimit(Context context, long ms) {
        long limit = Math.max(0L, ms);
        context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).edit().putLong(CORE_HANG_LIMIT_KEY, limit).apply();
        return limit;
    }

    /** The stored hang limit in ms, or def when none (or 0) is stored. */
    public static long coreHangLimit(Context context, long def) {
        long limit = context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getLong(CORE_HANG_LIMIT_KEY, 0L);
        return limit > 0L ? limit : def;
    }
}
