/*
 * Coroutines of the VPN service, chosen by kind. Kind 1 follows a wake: after the core has had a
 * moment to resume, it logs how long the tunnel was paused and, while the tunnel is still started,
 * queues a rebind of stale endpoints on the core lane (the wake from idle does not do one itself).
 * A newer wake cancels this coroutine during its wait.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ServiceCoroutine(
    @JvmField val service: StatusViewModel,
    extra: Any?,
    kind: Int,
) : suspend (CoroutineScope) -> kotlin.Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000L)
        val pausedFor = service.wokeAtMs - service.pausedAtMs
        Log.d("BoxService", "[vpn] wake settled (paused ${pausedFor}ms)")
        if (service.state == TunnelStatus.Started) {
            StatusViewModel.CORE.run("rebindStaleEndpoints(wake)", ServiceTask(service, 12))
        }
    }
}
