/*
 * Builds once, at class load, a fixed name-to-adapter map for six type names. Each name is paired
 * with an IndexedAdapter whose index runs from 12 to 17 in the order listed.
 */
package unnamed;

import java.util.Map;

public abstract class TypeAdapterRegistry {

    public static final Map ADAPTERS;

    static {
        KeyValuePair[] pairs = new KeyValuePair[6];
        pairs[0] = new KeyValuePair("LocalDate", new IndexedAdapter(12));
        pairs[1] = new KeyValuePair("LocalTime", new IndexedAdapter(13));
        pairs[2] = new KeyValuePair("LocalDateTime", new IndexedAdapter(14));
        pairs[3] = new KeyValuePair("Uri", new IndexedAdapter(15));
        pairs[4] = new KeyValuePair("Instant", new IndexedAdapter(16));
        pairs[5] = new KeyValuePair("ZoneId", new IndexedAdapter(17));
        ADAPTERS = MapHelpers.mapOf(pairs);
    }
}
