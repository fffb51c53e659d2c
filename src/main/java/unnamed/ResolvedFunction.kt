/*
 * An app function matched to a call: whose it is (identity), the service method it runs
 * (function), its parameters (bindings), its result types (context), the call itself
 * (internalFunction), whether it is enabled and the schema of its result (response). description,
 * activityId and flags carry the platform metadata of the call, which the caller may leave empty.
 */
package unnamed

import android.app.appfunctions.AppFunctionActivityId

class ResolvedFunction(
    val identity: CallerIdentity,
    description: String?,
    val function: String,
    val bindings: List<ParameterInfo>,
    val context: FunctionContext,
    val internalFunction: suspend (AppFunctionService, List<Any?>) -> Any?,
    activityId: AppFunctionActivityId?,
    flags: Int,
    val isEnabled: Boolean,
    val response: DataType,
) {
    override fun toString(): String = "ResolvedFunction($identity, $function)"
}
