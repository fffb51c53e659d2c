/*
 * Tears down the service in fixed stages, each run through the watchdog with its own limit: close
 * the file descriptor, stop the default network monitor, close the command server, then finish
 * teardown on the main thread. The watchdog's dumped flag, set when a stage outlives its whole
 * limit, triggers stuck-stop handling at the end. finish compares this stop's startId with the
 * service's current start token before calling stopSelf.
 */
package unnamed

import kotlinx.coroutines.withContext

class StopSequenceCoroutine(
    private val service: BoxService,
    private val watchdog: StopWatchdog,
    private val startId: Int,
) {
    /**
     * With startId 0, finish stops the service only while the current start token is 0.
     */
    constructor(watchdog: StopWatchdog, service: BoxService) : this(service, watchdog, 0)

    suspend fun execute() {
        watchdog.log(BoxService.describeState(service), false)
        watchdog.runWithTimeout("closeFileDescriptor", 3000L) { service.closeFileDescriptor() }
        DefaultNetworkMonitorStop()

        // With 20 000 ms, the stage is reported stuck after 5 s and given up to 15 s more.
        watchdog.runWithTimeout("closeCommandServer", 20_000L) { service.closeCommandServer(watchdog) }
        // Runs after every earlier stage has either returned or been abandoned by the watchdog.
        withContext(DispatcherProvider.main) {
            service.finishTeardown(watchdog)
        }

        // A stage that threw does not set dumped; only a full timeout does.
        if (watchdog.dumped) {
            BoxService.handleStuckStop(service, watchdog)
        }
    }

    private suspend fun DefaultNetworkMonitorStop() {
        watchdog.runWithTimeout("DefaultNetworkMonitor.stop", (3_000L)) { DefaultNetworkMonitor.stop() }
    }

    // Stops the service only if no newer start has taken it over since this stop began.
    fun finish() {
        if (service.destroyed) {
            watchdog.log("finish skipped: destroyed", false)
        } else if (startId != service.currentStart.generation) {
            watchdog.log("teardown done — a newer start owns the service, not stopping", false)
        } else {
            watchdog.log("teardown done → stopSelf(" + service.currentStart.startId + ")", false)
            service.androidService.stopSelf(service.currentStart.startId)
        }
    }
}
