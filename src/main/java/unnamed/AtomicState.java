/*
 * An atomically updated state value; UPDATER reaches its field for swaps.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicState {
    /**
     * newUpdater finds the field by name and needs it volatile; renaming value or dropping
     * volatile makes class initialization fail.
     */
    public static final AtomicReferenceFieldUpdater<AtomicState, Object> UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(AtomicState.class, Object.class, "value");

    public volatile Object value;

    public AtomicState(Object value) {
        this.value = value;
    }

    /**
     * The compare is by reference, not by equals.
     */
    public boolean compareAndSet(Object expect, Object update) {
        return UPDATER.compareAndSet(this, expect, update);
    }
}
