/*
 * Entries by key, changed only under lock.
 */
package unnamed;

import java.util.HashMap;

public final class AtomicStore {
    public final Object lock = new Object();
    public final HashMap entries = new HashMap();
}
