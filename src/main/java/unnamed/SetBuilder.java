/*
 * A set being built over a map: add puts its elements in insertion order; once the map is finished
 * the set is read-only. EMPTY is the empty one.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

public final class SetBuilder extends AbstractSet {
    public static final SetBuilder EMPTY = new SetBuilder(0);

    public final SetBuilderMap map = new SetBuilderMap();

    public SetBuilder(int expectedSize) {
    }

    static {
        EMPTY.map.finish();
    }

    @Override
    public final boolean add(Object element) {
        return map.put(element, Boolean.TRUE) == null;
    }

    @Override
    public final Iterator iterator() {
        return map.keySet().iterator();
    }

    @Override
    public final int size() {
        return map.size();
    }
}
