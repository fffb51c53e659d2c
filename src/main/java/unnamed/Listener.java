/*
 * An observable value: setValue stores it and tells every observer.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one value and calls the observers synchronously on the thread that sets it, in
 * registration order; a new observer does not receive the current value.
 */
public final class Listener {
    private volatile Object value;
    private final CopyOnWriteArrayList<Function1> observers = new CopyOnWriteArrayList<>();

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        // The copy-on-write list lets an observer add or clear observers during this loop, which
        // keeps walking the list as it was when the loop began.
        for (Function1 observer : observers) {
            observer.invoke(value);
        }
    }

    public void observe(Function1 observer) {
        observers.add(observer);
    }

    public void removeObservers() {
        observers.clear();
    }
}
