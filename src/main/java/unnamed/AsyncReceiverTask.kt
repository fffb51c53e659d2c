/*
 * Finishes a broadcast off the main thread: runs the task on the IO dispatcher, logs a failure
 * under the label, and always finishes the broadcast's pending result, so the sender is released
 * whether the task worked or not.
 */
package unnamed

import android.content.BroadcastReceiver
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AsyncReceiverTask(
    @JvmField val task: BoxTask,
    @JvmField val label: String,
    @JvmField val pendingResult: BroadcastReceiver.PendingResult?,
    extra: Any?,
) : suspend (CoroutineScope) -> kotlin.Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) { task.startConnectionTest() }
        } catch (e: Throwable) {
            Log.e("BoxService", "$label failed", e)
        } finally {
            pendingResult?.finish()
        }
    }
}
