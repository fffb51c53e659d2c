/*
 * Checks, before a resolved app function is queued, that it may run: it must be enabled, and the
 * service must offer the method it names. A refusal is an ExecutionException carrying the
 * request's extras.
 */
package unnamed

import android.os.Bundle

object FunctionExecutor {
    @Throws(ExecutionException::class)
    fun execute(service: AppFunctionService, functionDetails: ResolvedFunction, extras: Bundle) {
        if (!functionDetails.isEnabled) {
            throw RequestFailure(1002, "The function ${functionDetails.identity.functionId} is disabled.", extras)
        }
        if (service.javaClass.methods.none { it.name == functionDetails.function }) {
            throw FunctionNotFoundError("The service has no function ${functionDetails.function}.")
        }
    }
}
