/*
 * The shared empty, read-only set (INSTANCE).
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * A set that is always empty: it iterates with the JDK's empty iterator, and the add inherited
 * from AbstractCollection throws UnsupportedOperationException.
 */
public final class EmptySet extends AbstractSet {
    public static final EmptySet INSTANCE = new EmptySet();

    private EmptySet() {
    }

    @Override
    public final Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public final int size() {
        return 0;
    }
}
