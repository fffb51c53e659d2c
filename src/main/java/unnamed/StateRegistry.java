/*
 * The listeners of a camera's state.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps state listeners on a copy-on-write list, so iterating it sees a stable snapshot; register
 * skips a listener already present.
 */
public final class StateRegistry {
    public final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public void register(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(StateListener listener) {
        listeners.remove(listener);
    }
}
