/*
 * The app functions that the assistant switch turns on and off, by full identifier; ALL lists
 * every function of LxBoxAppFunctionService.
 */
package unnamed

class AppFunctionConfig(val functionIds: List<String>) {
    companion object {
        private const val PREFIX = "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#"

        @JvmField
        val ALL = AppFunctionConfig(
            listOf(startVpn, stopVpn, getVpnStatus, listExits, checkUrl, checkExit, findApps, selectExit, getApiHelp, callApi)
                .map { PREFIX + it.id }
        )
    }
}
