/*
 * The shared empty, read-only set (i).
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

public final class j40 extends AbstractSet {
    public static final j40 i = new j40();

    private j40() {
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
