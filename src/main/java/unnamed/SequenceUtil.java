/*
 * Sequence helpers: asSequence wraps an iterator (which can then be walked once) and toList
 * collects a sequence into a new list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class SequenceUtil {
    /** A sequence over it; asking for its iterator a second time throws IllegalStateException. */
    public static Sequence asSequence(Iterator it) {
        AtomicReference<Iterator> once = new AtomicReference<>(it);
        return () -> {
            Iterator taken = once.getAndSet(null);
            if (taken == null) {
                throw new IllegalStateException("This sequence can be consumed only once.");
            }
            return taken;
        };
    }

    public static List toList(Sequence sequence) {
        ArrayList list = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
