/*
 * Base of the app's app-function service: each call the platform hands to onExecuteFunction gets
 * a request id and runs as an ExecuteAppFunctionJob in the service's scope. runningRequests holds
 * the job of each function still running, so that a cancel signal or the service's end stops it;
 * a failure that the job does not report itself goes to the caller as a system error.
 */
package unnamed

import android.app.appfunctions.AppFunctionException
import android.app.appfunctions.ExecuteAppFunctionRequest
import android.app.appfunctions.ExecuteAppFunctionResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

abstract class AppFunctionService : android.app.appfunctions.AppFunctionService() {

    /** The running function of each request, by request id. */
    @JvmField
    val runningRequests = ConcurrentHashMap<String, Job>()

    /** Lives as long as the service; cancelled in onDestroy with every request still running. */
    val requestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onExecuteFunction(
        request: ExecuteAppFunctionRequest,
        callingPackage: String,
        cancellationSignal: CancellationSignal,
        callback: OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>,
    ) {
        val requestId = UUID.randomUUID().toString()
        requestScope.launch {
            try {
                ExecuteAppFunctionJob(this@AppFunctionService, request, callback, cancellationSignal, requestId).run()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w("AppFunctionService", "${request.functionIdentifier} failed: ${e.javaClass.simpleName}")
                ErrorMapper.ensureInitialized()
                callback.onError(
                    ErrorMapper.toAppFunctionException(
                        AppFunctionException.ERROR_SYSTEM_ERROR,
                        e.message ?: e.javaClass.simpleName,
                        Bundle.EMPTY,
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        requestScope.cancel()
        super.onDestroy()
    }
}
