/*
 * The outcome of one app-function call: its response, or the error to report.
 */
package unnamed

import android.app.appfunctions.ExecuteAppFunctionResponse

sealed class ExecutionResult

class SuccessResult(val response: AppFunctionResponse) : ExecutionResult() {
    /** The platform form of the response; the response's release actions run once it is built. */
    fun toPlatformResponse(): ExecuteAppFunctionResponse = response.toPlatform()
}

class FailureResult(val error: ExecutionException) : ExecutionResult()
