/*
 * Abstract class whose only usable member is the DEFAULT constant, zero.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class ThreadLocalCache {

    public static final int DEFAULT = 0;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
