/*
 * Serves one platform app-function call. run() looks up the requested identifier in a table of
 * registrations, builds the schemas that describe the result types, and turns the match into a
 * ResolvedFunction. An unknown identifier, or an ExecutionException from FunctionExecutor, ends
 * the call at once with an error sent to the receiver. Otherwise a FunctionDispatchTask is queued
 * on the service's main executor, carrying the request, cancellation signal, request id and
 * receiver. deliverResult later turns a finished ExecutionResult into exactly one onResult or
 * onError call, and every error is converted through ErrorMapper after it is initialized.
 */
package unnamed

import android.app.appfunctions.AppFunctionException
import android.app.appfunctions.ExecuteAppFunctionRequest
import android.app.appfunctions.ExecuteAppFunctionResponse
import android.os.Build
import android.os.CancellationSignal
import android.os.OutcomeReceiver

/**
 * The constructor values are only read or passed on, never changed: service and request feed the
 * lookup, while signal, requestId and receiver go unchanged into the dispatch task or are used on
 * the error paths.
 */
class ExecuteAppFunctionJob(
  private val service: AppFunctionService,
  private val request: ExecuteAppFunctionRequest,
  private val receiver: OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>,
  private val signal: CancellationSignal,
  private val requestId: String,
) {

  /**
   * Does not wait for the function's outcome; it returns after reporting an error or after queuing
   * the dispatch task. Exceptions other than ExecutionException are not caught here and propagate
   * out of run() to its caller.
   */
  suspend fun run() {
    // Keys are full identifiers matched exactly against request.functionIdentifier, so a function
    // absent from this map is reported as not found even if its registration value exists. The map
    // is built anew on every run() call.
    val functions = mapOf(
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#startVpn" to startVpn,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#stopVpn" to stopVpn,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#getVpnStatus" to getVpnStatus,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#listExits" to listExits,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#checkUrl" to checkUrl,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#checkExit" to checkExit,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#findApps" to findApps,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#selectExit" to selectExit,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#getApiHelp" to getApiHelp,
      "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#callApi" to callApi,
    )

    // Each entry's key repeats its qualifiedName, and each required list names exactly that
    // entry's properties; for example, ExitCheck has five properties and requires all five of
    // outcome, country, ip, exit and error. UrlCheckReport's route field refers to RouteInfo only
    // by that same qualified name, so renaming a type means changing its key, its qualifiedName
    // and every reference together.
    val schemas =
      mapOf(
        "com.zallabex.lxbox.appfunctions.ApiResponse" to
          ObjectSchema(
            properties =
              mapOf(
                "body" to StringSchema(false, "The answer body as a JSON string.", null, null, null),
                "status" to
                  IntegerSchema(
                    false,
                    "The status code of the route, as in HTTP: 200 is success, 4xx is a rejected request.",
                    null,
                  ),
              ),
            description = "The answer of an L×Box API route.",
            isNullable = true,
            required = listOf("status", "body"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.ApiResponse",
          ),
        "com.zallabex.lxbox.appfunctions.AppMatch" to
          ObjectSchema(
            properties =
              mapOf(
                "label" to
                  StringSchema(false, "The app name shown on the device.", null, null, null),
                "packageName" to
                  StringSchema(
                    false,
                    "The app package name, such as \"org.telegram.messenger\".",
                    null,
                    null,
                    null,
                  ),
              ),
            description = "An installed app.",
            isNullable = true,
            required = listOf("packageName", "label"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.AppMatch",
          ),
        "com.zallabex.lxbox.appfunctions.ExitCheck" to
          ObjectSchema(
            properties =
              mapOf(
                "country" to
                  StringSchema(
                    false,
                    "The two-letter country code of the exit address; empty when unknown.",
                    null,
                    null,
                    null,
                  ),
                "error" to
                  StringSchema(false, "The error text; empty on success.", null, null, null),
                "exit" to
                  StringSchema(
                    false,
                    "The name of the selected exit, as set by the subscription provider or the user.",
                    null,
                    null,
                    null,
                  ),
                "ip" to
                  StringSchema(
                    false,
                    "The public IP address of the exit; empty when unknown.",
                    null,
                    null,
                    null,
                  ),
                "outcome" to
                  StringSchema(false, "The outcome: \"ok\", \"failed\" or \"vpn_off\".", null, null, null),
              ),
            description =
              "The actual exit of a routing direction as seen from the internet.",
            isNullable = true,
            required = listOf("outcome", "country", "ip", "exit", "error"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.ExitCheck",
          ),
        "com.zallabex.lxbox.appfunctions.ExitList" to
          ObjectSchema(
            properties =
              mapOf(
                "direction" to
                  StringSchema(false, "The direction identifier.", null, null, null),
                "exits" to
                  ArraySchema(
                    items = StringSchema(false, "", null, null, null),
                    isNullable = false,
                    description =
                      "Exit names as set by the subscription provider or the user; a name often carries a country flag or a country name.",
                  ),
                "total" to
                  IntegerSchema(false, "The number of matching exits.", null),
                "truncated" to
                  BooleanSchema(description = "Whether the list was cut short.", isNullable = false),
              ),
            description = "Exits of a routing direction.",
            isNullable = true,
            required = listOf("direction", "exits", "total", "truncated"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.ExitList",
          ),
        "com.zallabex.lxbox.appfunctions.ExitSelection" to
          ObjectSchema(
            properties =
              mapOf(
                "changed" to
                  BooleanSchema(description = "Whether the selection changed.", isNullable = false),
                "direction" to
                  StringSchema(false, "The direction identifier.", null, null, null),
                "exit" to
                  StringSchema(false, "The name of the selected exit.", null, null, null),
              ),
            description = "The result of selecting an exit in a routing direction.",
            isNullable = true,
            required = listOf("direction", "exit", "changed"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.ExitSelection",
          ),
        "com.zallabex.lxbox.appfunctions.RouteInfo" to
          ObjectSchema(
            properties =
              mapOf(
                "blocked" to
                  BooleanSchema(
                    description = "Whether a routing rule blocked the request.",
                    isNullable = false,
                  ),
                "direct" to
                  BooleanSchema(
                    description = "Whether the request went directly, without the VPN.",
                    isNullable = false,
                  ),
                "direction" to
                  StringSchema(
                    false,
                    "The direction identifier the request went through; empty for a direct or blocked route.",
                    null,
                    null,
                    null,
                  ),
                "exit" to
                  StringSchema(
                    false,
                    "The name of the exit the request went through, as set by the subscription provider or the user; empty when unknown.",
                    null,
                    null,
                    null,
                  ),
              ),
            description = "The route a checked request took.",
            isNullable = true,
            required = listOf("direction", "exit", "direct", "blocked"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.RouteInfo",
          ),
        "com.zallabex.lxbox.appfunctions.UrlCheckReport" to
          ObjectSchema(
            properties =
              mapOf(
                "advice" to
                  StringSchema(
                    false,
                    "What to do next, in one or two sentences.",
                    null,
                    null,
                    null,
                  ),
                "elapsedMs" to
                  IntegerSchema(
                    false,
                    "How long the check took, in milliseconds.",
                    null,
                  ),
                "error" to
                  StringSchema(
                    false,
                    "The error text of the failed step; empty when nothing failed.",
                    null,
                    null,
                    null,
                  ),
                "failedStage" to
                  StringSchema(
                    false,
                    "The step that failed: \"dns\", \"route\", \"tunnel\", \"connect\", \"tls\", \"http\"; empty when nothing failed.",
                    null,
                    null,
                    null,
                  ),
                "findings" to
                  ArraySchema(
                    items = StringSchema(false, "", null, null, null),
                    isNullable = false,
                    description = "Diagnostic codes found during the check.",
                  ),
                "httpStatus" to
                  IntegerSchema(
                    false,
                    "The HTTP status of the answer; 0 when there was no answer.",
                    null,
                  ),
                "outcome" to
                  StringSchema(
                    false,
                    "The outcome: \"ok\", \"failed\", \"vpn_off\", \"busy\" or \"timeout\".",
                    null,
                    null,
                    null,
                  ),
                "route" to
                  ObjectReferenceSchema(
                    qualifiedName = "com.zallabex.lxbox.appfunctions.RouteInfo",
                    description = "The route the request took.",
                    isNullable = false,
                  ),
              ),
            description = "The result of a check whether an address opens.",
            isNullable = true,
            required =
              listOf(
                "outcome",
                "failedStage",
                "error",
                "httpStatus",
                "elapsedMs",
                "route",
                "findings",
                "advice",
              ),
            qualifiedName = "com.zallabex.lxbox.appfunctions.UrlCheckReport",
          ),
        "com.zallabex.lxbox.appfunctions.VpnState" to
          ObjectSchema(
            properties =
              mapOf(
                "status" to
                  StringSchema(
                    false,
                    "The tunnel state: one of \"stopped\", \"starting\", \"started\" or \"stopping\".",
                    null,
                    null,
                    null,
                  )
              ),
            description = "The state of the L×Box VPN tunnel.",
            isNullable = true,
            required = listOf("status"),
            qualifiedName = "com.zallabex.lxbox.appfunctions.VpnState",
          ),
      )
    // The factory receives the whole schema table, and this one instance goes into the
    // FunctionContext of whichever function is resolved below.
    val serviceClass = ServiceFactory(schemas)

    // Null when the identifier is not in the table. Otherwise the registration id is paired with
    // the service's package as the caller identity. The registration's function, bindings,
    // internal function, enabled flag and required configuration are then passed positionally, so
    // their order must follow the ResolvedFunction constructor.
    val functionDetails =
      functions[request.functionIdentifier]?.let { registration ->
        ResolvedFunction(
          CallerIdentity(service.packageName, registration.id),
          null,
          registration.function,
          registration.bindings,
          FunctionContext(service.packageName, serviceClass),
          registration.internalFunction,
          null,
          0,
          registration.isEnabled,
          registration.requiredConfig,
        )
      }

    // A missing function is reported through the receiver rather than thrown, so the caller still
    // gets an answer on this path.
    if (functionDetails == null) {
      // The message names both the identifier and the package; for example, an identifier ending
      // in #pauseVpn yields "No function found with identifier: …#pauseVpn in package: …".
      val executionError =
        FunctionNotFoundError(
          errorMessage =
            "No function found with identifier: ${request.functionIdentifier} " +
              "in package: ${service.packageName}"
        )
      // Every error path in this class calls this right before toAppFunctionException; a new error
      // path should keep that order.
      ErrorMapper.ensureInitialized()
      receiver.onError(
        ErrorMapper.toAppFunctionException(
          executionError.errorCode,
          executionError.errorMessage,
          executionError.extras,
        )
      )
      // Returning here means FunctionExecutor never runs and no dispatch task is queued.
      return
    }

    // Only an ExecutionException thrown here is turned into an error for the receiver. Leaving
    // through the catch also skips queuing the dispatch task.
    try {
      FunctionExecutor.execute(
        service = service,
        functionDetails = functionDetails,
        extras = request.extras,
      )
    } catch (e: ExecutionException) {
      ErrorMapper.ensureInitialized()
      // The exception's code, message and extras are passed as they are, the same three fields the
      // not-found path converts.
      receiver.onError(ErrorMapper.toAppFunctionException(e.errorCode, e.errorMessage, e.extras))
      return
    }
    // The receiver is not called here. It travels with the service, request, resolved function,
    // signal and request id into the task, which run() only hands to the main executor.
    service.mainExecutor.execute(
      FunctionDispatchTask(service, request, functionDetails, signal, requestId, receiver, 0)
    )
  }

  companion object {
    /**
     * Maps a finished result onto the receiver: a SuccessResult leads to onResult and a
     * FailureResult to onError, each called once.
     */
    fun deliverResult(
      service: AppFunctionService,
      requestId: String,
      receiver: OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>,
      result: ExecutionResult,
    ) {
      when (result) {
        is SuccessResult -> {
          // On SDK levels below 37, a ResultRunnable built from the service and request id is
          // attached to the response as a release action before the receiver sees it. From 37 on,
          // no action is added.
          if (Build.VERSION.SDK_INT < 37) {
            result.response.addReleaseAction(ResultRunnable(4, service, requestId))
          }
          // The receiver gets the platform form from toPlatformResponse, taken after any release
          // action is already attached.
          receiver.onResult(result.toPlatformResponse())
        }
        is FailureResult -> {
          val error = result.error
          // Failures use the same mapping as the errors raised in run(), so the receiver gets the
          // same exception type whatever the source.
          ErrorMapper.ensureInitialized()
          receiver.onError(
            ErrorMapper.toAppFunctionException(error.errorCode, error.errorMessage, error.extras)
          )
        }
      }
    }
  }
}
