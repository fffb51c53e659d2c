/*
 * Checks an assistant request's method and path, then passes it to AssistantBridge.launchAndCall
 * with the service's application context. Bad input throws AssistantCallException with code
 * "invalid_argument" before anything is sent.
 */
package unnamed

import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService

/** Runs one assistant [requestApi] call. */
internal class AppFunctionInvoker(
    private val method: String,
    private val path: String,
    private val service: LxBoxAppFunctionService,
    private val body: String?,
) {
    suspend fun requestApi(): CallResult {
        // Trimming and upper-casing first means " get " is accepted as "GET".
        val normalizedMethod = method.trim().uppercase()
        if (normalizedMethod !in CommandConstants.methods) {
            throw AssistantCallException("invalid_argument", "The method must be GET, POST, PUT, PATCH or DELETE.")
        }
        val normalizedPath = path.trim()
        if (!normalizedPath.startsWith("/")) {
            throw AssistantCallException("invalid_argument", "The path must start with /.")
        }
        // A blank or whitespace-only body is sent as null.
        return AssistantBridge.launchAndCall(
            service.applicationContext,
            normalizedMethod,
            normalizedPath,
            body?.takeIf { it.isNotBlank() },
        )
    }
}
