/*
 * What LxBoxAppFunctionService.startVpn decided to do: answer with the state of a tunnel that
 * already runs, refuse for a missing VPN permission or configuration, or start the tunnel.
 */
package unnamed

sealed interface StartPlan {
    object AlreadyRunning : StartPlan
    object NoPermission : StartPlan
    object NoConfig : StartPlan
    object Start : StartPlan
}
