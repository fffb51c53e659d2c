/*
 * One app function the service offers: its id, the name of the service method it runs, the
 * parameters read from the request (bindings), the call itself (internalFunction, given the
 * service and the parameter values in binding order), whether it is enabled by default, and the
 * schema of its result (requiredConfig), which picks the result's serializer.
 */
package unnamed

class FunctionRegistration(
    val id: String,
    val function: String,
    val bindings: List<ParameterInfo>,
    val internalFunction: suspend (AppFunctionService, List<Any?>) -> Any?,
    val isEnabled: Boolean,
    val requiredConfig: DataType,
)
