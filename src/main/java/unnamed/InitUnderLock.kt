/*
 * A store's first read under its lock: the data is read (an unreadable file counts as empty) and
 * each setup task of the node is applied to it in turn, each task turning the data into the next.
 */
package unnamed

import java.util.concurrent.Callable

class InitUnderLock(
    private val store: PreferenceStore,
    private val node: ProcessorNodeHandler,
    completion: Continuation?,
) : Callable<Any?> {
    override fun call(): Any? {
        var data = store.readOrRecover(true)
        for (task in (node.state as List<*>?).orEmpty()) {
            data = (task as Function1).invoke(data) as StoreData
        }
        return data
    }
}
