/*
 * Builds maps from pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    /** An ordered map of the pairs' first values to their second values. */
    public static Map mapOf(ValuePair[] pairs) {
        Map map = new LinkedHashMap(pairs.length * 2);
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
