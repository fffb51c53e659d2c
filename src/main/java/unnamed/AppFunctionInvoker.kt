/*
 * Checks an assistant request's method and path, then passes it to AssistantBridge.launchAndCall
 * with the service's application context. Bad input throws ConnectionException with code
 * "invalid_argument" before anything is sent. The companion's query functions run the assistant
 * commands (AssistantLambda) in this process with the service's arguments.
 */
package unnamed

import android.os.Bundle
import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService

/** Runs one assistant [requestApi] call. */
internal class AppFunctionInvoker(
    private val method: String,
    private val path: String,
    private val service: LxBoxAppFunctionService,
    private val body: String?,
) {
    suspend fun requestApi(): ApiResult {
        // Trimming and upper-casing first means " get " is accepted as "GET".
        val normalizedMethod = method.trim().uppercase()
        if (normalizedMethod !in CommandConstants.methods) {
            throw ConnectionException("invalid_argument", "The method must be GET, POST, PUT, PATCH or DELETE.")
        }
        val normalizedPath = path.trim()
        if (!normalizedPath.startsWith("/")) {
            throw ConnectionException("invalid_argument", "The path must start with /.")
        }
        // A blank or whitespace-only body is sent as null.
        return AssistantBridge.launchAndCall(
            service.applicationContext,
            normalizedMethod,
            normalizedPath,
            body?.takeIf { it.isNotBlank() },
        )
    }

    companion object {
        /** The API's help route, asked of the UI side like any requestApi call. */
        suspend fun fetchStatus(service: LxBoxAppFunctionService): ApiResult =
            AppFunctionInvoker("GET", "/help", service, null).requestApi()

        suspend fun request(method: String, path: String, service: LxBoxAppFunctionService, body: String?): ApiResult =
            AppFunctionInvoker(method, path, service, body).requestApi()

        @Suppress("UNCHECKED_CAST")
        suspend fun findApps(service: LxBoxAppFunctionService, query: String): List<Map<*, *>> =
            command(service, 5, "query" to query) as? List<Map<*, *>> ?: emptyList()

        suspend fun selectExit(service: LxBoxAppFunctionService, direction: String, exit: String): Map<*, *> =
            command(service, 0, "direction" to direction, "exit" to exit) as Map<*, *>

        suspend fun listExits(service: LxBoxAppFunctionService, direction: String, filter: String): Map<*, *> =
            command(service, 2, "direction" to direction, "query" to filter) as Map<*, *>

        suspend fun checkExit(service: LxBoxAppFunctionService, whoseTraffic: String): Map<*, *> =
            command(service, 4, "direction" to whoseTraffic) as Map<*, *>

        suspend fun checkUrl(service: LxBoxAppFunctionService, url: String, selfRouting: String): Map<*, *> =
            command(service, 3, "url" to url, "exit" to selfRouting) as Map<*, *>

        private suspend fun command(
            service: LxBoxAppFunctionService,
            variant: Int,
            vararg args: kotlin.Pair<String, String>,
        ): Any? {
            val bundle = Bundle()
            for ((key, value) in args) bundle.putString(key, value)
            return AssistantLambda(service, bundle, null, variant).run()
        }
    }
}
