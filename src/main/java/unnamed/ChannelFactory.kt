/*
 * Makes the channels that processing nodes pass items through: one of the given capacity
 * (Int.MAX_VALUE: unlimited) that suspends senders when full.
 */
package unnamed

import kotlinx.coroutines.channels.Channel

object ChannelFactory {
    /** overflow and onUndelivered are taken as their defaults when null; mask marks those left out. */
    fun create(capacity: Int, overflow: Any?, onUndelivered: Any?, mask: Int): Channel<Any?> =
        Channel(capacity)
}
