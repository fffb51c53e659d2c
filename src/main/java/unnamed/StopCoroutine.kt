/*
 * Runs a stop with an optional logged reason, giving every stage a 2 s limit. It then calls
 * StopSequenceCoroutine.finish on the main thread, so the service stops only if no newer start
 * owns it.
 */
package unnamed

import kotlinx.coroutines.withContext

class StopCoroutine(
    private val watchdog: StopWatchdog,
    private val service: BoxService,
    private val reason: String?,
    private val fromCore: Boolean,
    private val startId: Int,
) {
    suspend fun execute() {
        watchdog.log(BoxService.describeState(service), false)
        val reason = reason
        if (reason != null) {
            watchdog.log("reason: $reason", true)
        }

        // Reporting up front starts the trace dump before any stage runs; later stage timeouts are
        // not reported again.
        if (fromCore) {
            watchdog.reportStuck("core call (start or restart over its limit)", 0L)
        }

        watchdog.runWithTimeout("closeFileDescriptor", (2_000L)) { service.closeFileDescriptor() }
        watchdog.runWithTimeout("DefaultNetworkMonitor.stop", (2_000L)) { DefaultNetworkMonitor.stop() }
        watchdog.runWithTimeout("closeCommandServer", (2_000L)) { service.closeCommandServer(watchdog) }

        withContext(DispatcherProvider.main) {
            StopSequenceCoroutine(service, watchdog, startId).finish()
        }

        // fromCore forces stuck handling even when every stage finished in time.
        if (watchdog.dumped || fromCore) {
            BoxService.handleStuckStop(service, watchdog)
        }
    }
}
