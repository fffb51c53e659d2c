/*
 * Holds a releasable component until closed; ref.current is the component.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ClosableHolder {
    public final Object lock = new Object();
    public boolean closed;
    public final Ref ref;

    public ClosableHolder(ReleasableComponent component) {
        this.ref = new Ref(component);
    }

    /** The component, held atomically. */
    public static final class Ref {
        public final AtomicReference current;

        public Ref(ReleasableComponent component) {
            this.current = new AtomicReference(component);
        }
    }
}
