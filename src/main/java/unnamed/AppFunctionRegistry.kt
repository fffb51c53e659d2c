/*
 * The app functions of LxBoxAppFunctionService, one registration each, looked up by
 * ExecuteAppFunctionJob through their full identifiers. getVpnStatus answers with the tunnel
 * state at once, getApiHelp and callApi reach the app's API routes, the rest run the service
 * method of the same name.
 */
package unnamed

import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService

/**
 * This is the package prefix of the result types, so result("VpnState") names
 * com.zallabex.lxbox.appfunctions.VpnState.
 */
private const val RESULTS = "com.zallabex.lxbox.appfunctions."

/**
 * A text parameter is required unless told otherwise. The lambdas below read an optional one as
 * String? and turn null into an empty string.
 */
private fun text(name: String, description: String, required: Boolean = true) =
    ParameterInfo(name, required, StringSchema(!required, description, null, null, null))

private fun result(type: String) = ObjectReferenceSchema(RESULTS + type, "", false)

/**
 * The cast fails with ClassCastException for any other service subclass.
 */
private fun lxbox(service: AppFunctionService) = service as LxBoxAppFunctionService

/**
 * The first argument is the id that AppFunctionConfig appends to its prefix, giving
 * com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#startVpn. The second is the name of the
 * service method that is run.
 */
val startVpn = FunctionRegistration(
    "startVpn", "startVpn", emptyList(),
    { s, _ -> lxbox(s).startVpn() }, true, result("VpnState"),
)

val stopVpn = FunctionRegistration(
    "stopVpn", "stopVpn", emptyList(),
    { s, _ -> lxbox(s).stopVpn() }, true, result("VpnState"),
)

/**
 * The id getVpnStatus differs from the method buildVpnState that it runs, and the full identifier
 * is built from the id.
 */
val getVpnStatus = FunctionRegistration(
    "getVpnStatus", "buildVpnState", emptyList(),
    { s, _ -> lxbox(s).buildVpnState() }, true, result("VpnState"),
)

/**
 * Arguments arrive in a by parameter position, so a[1] is filter. A missing filter becomes empty,
 * which lists every exit.
 */
val listExits = FunctionRegistration(
    "listExits", "listExits",
    listOf(
        text("direction", "The direction identifier."),
        text("filter", "Text the exit names must contain, in any case; empty lists all exits.", false),
    ),
    { s, a -> lxbox(s).listExits(a[0] as String, a[1] as String? ?: "") }, true, result("ExitList"),
)

val checkUrl = FunctionRegistration(
    "checkUrl", "checkUrl",
    listOf(
        text("url", "The http or https address to check."),
        text("exit", "The direction to send the check through; empty for the app's own routing.", false),
    ),
    { s, a -> lxbox(s).checkUrl(a[0] as String, a[1] as String? ?: "") }, true, result("UrlCheckReport"),
)

val checkExit = FunctionRegistration(
    "checkExit", "checkExit",
    listOf(text("direction", "The direction identifier whose exit is checked.")),
    { s, a -> lxbox(s).checkExit(a[0] as String) }, true, result("ExitCheck"),
)

/**
 * This is the only registration here whose result is an array, of AppMatch values.
 */
val findApps = FunctionRegistration(
    "findApps", "findApps",
    listOf(text("query", "Part of the app name or package name, at least 2 characters.")),
    { s, a -> lxbox(s).findApps(a[0] as String) }, true,
    ArraySchema(result("AppMatch"), false, "Installed apps that match."),
)

/**
 * Both parameters are required, so each is cast straight to String with no empty-string default.
 */
val selectExit = FunctionRegistration(
    "selectExit", "selectExit",
    listOf(
        text("direction", "The direction identifier."),
        text("exit", "The exit name, as listed by listExits."),
    ),
    { s, a -> lxbox(s).selectExit(a[0] as String, a[1] as String) }, true, result("ExitSelection"),
)

/**
 * getApiHelp takes no parameters and runs fetchStatus, with the same ApiResponse result type as
 * callApi.
 */
val getApiHelp = FunctionRegistration(
    "getApiHelp", "fetchStatus", emptyList(),
    { s, _ -> lxbox(s).fetchStatus() }, true, result("ApiResponse"),
)

val callApi = FunctionRegistration(
    "callApi", "requestApi",
    listOf(
        text("method", "GET, POST, PUT, PATCH or DELETE."),
        text("path", "The route path, starting with /."),
        text("body", "The JSON request body; empty for none.", false),
    ),
    { s, a -> lxbox(s).requestApi(a[0] as String, a[1] as String, a[2] as String? ?: "") }, true,
    result("ApiResponse"),
)
