/*
 * A process-wide HashMap with a companion LOCK object; HashMap does no locking of its own.
 */
package unnamed;

import java.util.HashMap;

public abstract class LookupCache {
    public static final Object LOCK = new Object();
    public static final HashMap CACHE = new HashMap();
}
