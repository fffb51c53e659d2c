/*
 * Size hints for building a list from an Iterable.
 */
package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    /** The size of items when it is a Collection, else the given default. */
    public static int orDefault(Iterable items, int def) {
        return items instanceof Collection ? ((Collection) items).size() : def;
    }
}
