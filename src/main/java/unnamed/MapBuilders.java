/*
 * Builds ordered maps from key-value entries, and copies of maps with entries added.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilders {
    public static Map mapOfEntries(KeyValue... entries) {
        Map map = new LinkedHashMap(entries.length * 2);
        for (KeyValue entry : entries) {
            map.put(entry.getFirst(), entry.getSecond());
        }
        return map;
    }

    /** A copy of map with entry added (replacing a value under the same key). */
    public static Map plusEntry(Map map, KeyValue entry) {
        Map copy = new LinkedHashMap(map);
        copy.put(entry.getFirst(), entry.getSecond());
        return copy;
    }

    /** A copy of map with every entry of more added. */
    public static Map plusAll(Map map, Map more) {
        Map copy = new LinkedHashMap(map);
        copy.putAll(more);
        return copy;
    }
}
