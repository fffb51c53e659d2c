/*
 * Publishes one event for a network, with mode choosing its type: 0 gives NetworkSignal, 1 gives
 * NetworkUpdate, and any other value gives NetworkNotice.
 */
package unnamed

import android.net.Network

class NetworkCallbackCoroutine(
    private val network: Network,
    private val mode: Int,
) {
    suspend fun execute() {
        when (mode) {
            0 -> NetworkEvents.events.publish(NetworkSignal(network))
            1 -> NetworkEvents.events.publish(NetworkUpdate(network))
            else -> NetworkEvents.events.publish(NetworkNotice(network))
        }
    }
}
