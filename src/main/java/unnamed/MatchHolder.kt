/*
 * The table of calls waiting for a UI answer, keyed by an id that is unique in this process, so
 * that an answer coming back with its id finds the caller that waits for it.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class MatchHolder<T : Any> {
    @JvmField
    val nextId = AtomicLong(0L)

    @JvmField
    val entries = ConcurrentHashMap<Long, T>()
}
