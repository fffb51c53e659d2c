/*
 * Builds maps from ValuePair entries, keeping the order in which the pairs are given (a later pair
 * with the same key replaces the earlier value).
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    public static Map mapOf(ValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(Math.max(16, pairs.length * 2));
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static HashMap hashMapOf(ValuePair... pairs) {
        HashMap map = new HashMap(Math.max(16, pairs.length * 2));
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static Map singletonMapOf(ValuePair pair) {
        return Collections.singletonMap(pair.first, pair.second);
    }

    /** A copy of map with the pair's entry added (or replaced), keeping the original order. */
    public static Map plus(Map map, ValuePair pair) {
        LinkedHashMap out = new LinkedHashMap(map);
        out.put(pair.first, pair.second);
        return out;
    }

    /** An ordered map of the pairs that an Iterable yields. */
    public static Map toMap(Iterable pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Object item : pairs) {
            ValuePair pair = (ValuePair) item;
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
