/*
 * List helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Lists {
    /** A new list with the elements of the iterable, in iteration order. */
    public static List toList(Iterable source) {
        List list = new ArrayList();
        for (Object o : source) {
            list.add(o);
        }
        return list;
    }

    /** Whether the collection holds element (false for a null collection). */
    public static boolean contains(Collection collection, Object element) {
        return collection != null && collection.contains(element);
    }

    /** A new list with the elements of source, in order. */
    public static List copyOf(Collection source) {
        return new ArrayList(source);
    }

    /** The first n elements of items, in order (all of them when there are fewer). */
    public static List take(int n, Iterable items) {
        ArrayList out = new ArrayList();
        for (Object item : items) {
            if (out.size() >= n) {
                break;
            }
            out.add(item);
        }
        return out;
    }

    /** The distinct elements of items, in first-seen order. */
    public static java.util.Set toSet(Iterable items) {
        java.util.LinkedHashSet out = new java.util.LinkedHashSet();
        for (Object item : items) {
            out.add(item);
        }
        return out;
    }

    /** A new list holding first's elements and then second's. */
    public static ArrayList plus(Collection first, Collection second) {
        ArrayList out = new ArrayList(first.size() + second.size());
        out.addAll(first);
        out.addAll(second);
        return out;
    }

    /** A new list of items sorted by comparator (stable: equal items keep their order). */
    public static List sortedWith(Iterable items, java.util.Comparator comparator) {
        List out = toList(items);
        java.util.Collections.sort(out, comparator);
        return out;
    }
}
