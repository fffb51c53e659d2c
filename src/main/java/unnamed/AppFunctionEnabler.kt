/*
 * Maps a numeric enabled state onto the AppFunctionManager constants. It turns the manager's
 * callback-based setAppFunctionEnabled into a suspending call that returns once the platform
 * reports success and rethrows the platform's error otherwise.
 */
package unnamed

import android.app.appfunctions.AppFunctionManager
import android.content.Context
import android.os.OutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class AppFunctionEnabler(
    private val context: Context,
    config: AppFunctionConfig,
) : AppFunctionStateApi {
    /**
     * Lazily fetched, so the system service is looked up only on the first setEnabled call.
     */
    private val manager: AppFunctionManager by lazy {
        context.getSystemService(AppFunctionManager::class.java)
    }

    override suspend fun setEnabled(name: String, state: Int) {
        // Only 0, 1 and 2 are valid; any other value throws IllegalStateException before the
        // manager is touched.
        val flag = when (state) {
            0 -> AppFunctionManager.APP_FUNCTION_STATE_DEFAULT
            1 -> AppFunctionManager.APP_FUNCTION_STATE_ENABLED
            2 -> AppFunctionManager.APP_FUNCTION_STATE_DISABLED
            else -> error("Unknown enabled state $state")
        }
        suspendCancellableCoroutine<Unit> { cont ->
            manager.setAppFunctionEnabled(
                name,
                flag,
                Executors.callback,
                object : OutcomeReceiver<Void, Exception> {
                    override fun onResult(result: Void?) {
                        cont.resume(Unit)
                    }

                    override fun onError(error: Exception) {
                        // The platform's exception reaches the caller of setEnabled unchanged.
                        cont.resumeWithException(error)
                    }
                },
            )
        }
    }
}
