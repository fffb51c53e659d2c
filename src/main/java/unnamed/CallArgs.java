/*
 * Typed reads over the argument map of one named call (decoded from the UI's message codec, so
 * numbers may arrive as Integer or Long). A missing key, a null value or a value of another type
 * reads as the given default. Note the argument order: getInt/optInt take the default first and the
 * key second, the other getters take the key first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CallArgs {
    public final Map args;

    public CallArgs(Map args) {
        this.args = args != null ? args : Collections.emptyMap();
    }

    /** The raw value under key, or null. */
    public Object get(String key) {
        return args.get(key);
    }

    public String getString(String key, String def) {
        Object value = args.get(key);
        return value instanceof String ? (String) value : def;
    }

    public String optString(String key, String def) {
        return getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = args.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public boolean optBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    public int getInt(int def, String key) {
        Object value = args.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public int optInt(int def, String key) {
        return getInt(def, key);
    }

    public long getLong(String key, long def) {
        Object value = args.get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public long optLong(String key, long def) {
        return getLong(key, def);
    }

    /** The list under key, or null when the key is missing or holds no list. */
    public List getList(String key) {
        Object value = args.get(key);
        return value instanceof List ? (List) value : null;
    }

    /** The String items of the list under key (others are skipped); empty when missing. */
    public List getStringList(String key) {
        ArrayList out = new ArrayList();
        Object value = args.get(key);
        if (value instanceof List) {
            for (Object item : (List) value) {
                if (item instanceof String) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    /** The String under key, or null when missing. */
    public static String getString(CallArgs args, String key) {
        Object value = args.args.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The String under key; a missing one fails the call with BG_BAD_ARGS naming the key. */
    public static String requireString(CallArgs args, String key) throws ServiceError {
        Object value = args.args.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        throw new ServiceError("BG_BAD_ARGS", "missing argument: " + key);
    }
}
