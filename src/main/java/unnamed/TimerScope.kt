/*
 * Launches a coroutine scope tied to the host's context and parent job, and lets callers wait with
 * a timeout while registered as a listener; close cancels the scope.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

class TimerScope(host: TaskHost, s: String) : AutoCloseable {

    @JvmField
    val listeners: CopyOnWriteArrayList<Listener>
    @JvmField
    val scope: TaskScope

    init {
        val context = (host.taskContext as TaskContext).context
        val job = host.parentJob as JobHandle
        scope = AsyncUtils.createScope(AppContextUtils.combine(context, JobElement(job)))
        listeners = CopyOnWriteArrayList()
        Dispatch.launch(scope, null, null, ScopeCall(host, s, this, null, 1), 3)
    }

    suspend fun awaitDelay(timeout: Long): Boolean {
        val listener = Listener()
        listeners.add(listener)
        val block = AwaitBlock(listener, null, 0)
        // True when the wait finished before timeout ran out; the listener is removed in both cases.
        val finished = AwaitHelper.awaitWithTimeout(timeout, block) != null
        listeners.remove(listener)
        return finished
    }

    override fun close() {
        AsyncUtils.cancelScope(scope)
    }
}
