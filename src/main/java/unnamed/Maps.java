/*
 * Builds maps from Pair entries, keeping the order in which the pairs are given.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    // Later pairs replace earlier ones with the same key.
    public static Map mapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(Math.max(16, pairs.length * 4 / 3 + 1));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    // Initial hash-map capacity that holds expectedSize entries without rehashing.
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /** A map of the pairs, in order; later pairs replace earlier ones with the same key. */
    public static Map toMap(Pair[] pairs) {
        return mapOf(pairs);
    }
}
