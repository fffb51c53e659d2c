/*
 * Collection helpers: sizing a new list after an Iterable and copying an Iterable into a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    /** The size of a Collection, or def for any other Iterable. */
    public static int sizeOrDefault(Iterable items, int def) {
        return items instanceof Collection ? ((Collection) items).size() : def;
    }

    public static int collectionSizeOrDefault(Iterable items, int def) {
        return sizeOrDefault(items, def);
    }

    /** A new list holding the items in iteration order. */
    public static List toList(Iterable items) {
        ArrayList list = new ArrayList(sizeOrDefault(items, 10));
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
    /** A fixed-size list view of the elements. */
    public static List listOf(Object[] elements) {
        return java.util.Arrays.asList(elements);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
