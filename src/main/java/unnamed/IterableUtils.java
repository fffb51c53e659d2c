/*
 * Sizing helper for copies of iterables.
 */
package unnamed;

import java.util.Collection;

public final class IterableUtils {
    // The size of a Collection, or defaultSize for any other Iterable.
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }
}
