/*
 * Maps a numeric enabled state onto the AppFunctionManager constants. It turns the manager's
 * callback-based setAppFunctionEnabled into a suspending call that returns once the platform
 * reports success and rethrows the platform's error otherwise. applySwitch makes every function
 * of the service follow the assistant switch.
 */
package unnamed

import android.app.appfunctions.AppFunctionManager
import android.content.Context
import android.os.OutcomeReceiver
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.Unit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class AppFunctionEnabler(
    private val context: Context,
    private val config: AppFunctionConfig,
) : AppFunctionStateApi {
    /**
     * Lazily fetched, so the system service is looked up only on the first setEnabled call.
     */
    private val manager: AppFunctionManager by lazy {
        // Below API 36 no system service exists; the manager is then built on the context.
        context.getSystemService(AppFunctionManager::class.java) ?: AppFunctionManager(context)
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
                AppExecutors.callback,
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

    /** Sets every function of the config enabled (1) or disabled (2), one after another. */
    suspend fun setAll(enabled: Boolean) {
        for (id in config.functionIds) {
            runCatching { setEnabled(id, if (enabled) 1 else 2) }
                .onFailure { Log.w("AppFunctionEnabler", "setEnabled $id failed: ${it.javaClass.simpleName}") }
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + DispatcherProvider.background)

        /** The assistant switch's platform side: all functions follow it, in the background. */
        @JvmStatic
        fun applySwitch(context: Context, enabled: Boolean) {
            val enabler = AppFunctionEnabler(context.applicationContext ?: context, AppFunctionConfig.ALL)
            scope.launch { enabler.setAll(enabled) }
        }
    }
}
