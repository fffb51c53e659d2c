/*
 * A set being built over a map (i): add puts its elements in insertion order; once i is finished
 * the set is read-only. j is the empty one.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

public final class eb1 extends AbstractSet {
    public static final eb1 j = new eb1(0);

    public final zs0 i = new zs0();

    public eb1(int expectedSize) {
    }

    static {
        j.i.b();
    }

    @Override
    public final boolean add(Object element) {
        return i.put(element, Boolean.TRUE) == null;
    }

    @Override
    public final Iterator iterator() {
        return i.keySet().iterator();
    }

    @Override
    public final int size() {
        return i.size();
    }
}
