/*
 * Runs one resolved app function for a request, queued by ExecuteAppFunctionJob on the service's
 * main executor (kind 0 is the only kind). The function runs as a coroutine in the service's
 * scope, registered in runningRequests and cancelled by the request's cancel signal. Its
 * parameters are read from the request's parameter document by the function's bindings
 * (SharedUtils.getParameterValue), its result is serialized by its response schema, and the
 * outcome goes to the receiver through ExecuteAppFunctionJob.deliverResult. Below SDK 37 a
 * successful request stays registered until its response is released; every other request is
 * dropped from runningRequests when it ends.
 */
package unnamed

import android.app.appfunctions.AppFunctionException
import android.app.appfunctions.ExecuteAppFunctionRequest
import android.app.appfunctions.ExecuteAppFunctionResponse
import android.os.Build
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

class FunctionDispatchTask(
    private val service: AppFunctionService,
    private val request: ExecuteAppFunctionRequest,
    private val functionDetails: ResolvedFunction,
    private val signal: CancellationSignal,
    private val requestId: String,
    private val receiver: OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>,
    kind: Int,
) : Runnable {

    override fun run() {
        val job = service.requestScope.launch(start = CoroutineStart.LAZY) {
            val result = execute()
            if (result !is SuccessResult || Build.VERSION.SDK_INT >= 37) {
                service.runningRequests.remove(requestId)
            }
            ExecuteAppFunctionJob.deliverResult(service, requestId, receiver, result)
        }
        service.runningRequests[requestId] = job
        signal.setOnCancelListener { job.cancel() }
        job.start()
    }

    private suspend fun execute(): ExecutionResult = try {
        val reader = ParcelReader(request.parameters, request.extras)
        val args = functionDetails.bindings.map { SharedUtils.getParameterValue(reader, it) }
        val value = functionDetails.internalFunction(service, args)
        SuccessResult(serialize(value))
    } catch (e: CancellationException) {
        FailureResult(ExecutionException(AppFunctionException.ERROR_CANCELLED, "The call was cancelled."))
    } catch (e: ExecutionException) {
        FailureResult(e)
    } catch (e: Throwable) {
        FailureResult(AppFailure(e.message ?: e.javaClass.simpleName))
    }

    private fun serialize(value: Any?): AppFunctionResponse {
        val components = functionDetails.context.components
        return when (val type = functionDetails.response) {
            is ArraySchema -> AppFunctionResponse.ofList((value as List<*>).map { toData(components, type.itemType, it) })
            else -> AppFunctionResponse.of(toData(components, type, value))
        }
    }

    private fun toData(components: ServiceFactory, type: DataType, value: Any?): AppFunctionData {
        val name = checkNotNull((type as? ObjectReferenceSchema)?.typeName ?: (type as? ObjectSchema)?.typeName) {
            "The result of ${functionDetails.function} has no type name"
        }
        return components.serializerFor(name).toAppFunctionData(AppFunctionSpec(name, components), value)
    }
}
