/*
 * Sends a named call with arguments over the event pipe, then waits under separate deadlines first
 * for an acknowledgement and then for a reply, matched by an id in a shared table.
 */
package unnamed

import kotlinx.coroutines.withTimeoutOrNull

object LibboxCallBridge {

    @JvmField
    val pendingCalls = MatchHolder<PendingCall>()

    suspend fun call(
        method: String,
        args: Map<String, Any?>,
        replyTimeoutMs: Long,
        ackTimeoutMs: Long,
    ): CallResult {
        // With no UI attached or no event pipe open, nothing is sent and the result is NotListening.
        // Otherwise the wait can last up to ackTimeoutMs plus replyTimeoutMs.
        if (Emitter.uiAttached && BgEventPipeHolder.current != null) {
            val id = pendingCalls.nextId.incrementAndGet()
            val pending = PendingCall()
            pendingCalls.entries[id] = pending
            try {
                val sent = BgEventPipeHolder.publish(
                    "!call",
                    mapOf("id" to id, "method" to method, "args" to args),
                )
                if (!sent) return NotListening
                withTimeoutOrNull(ackTimeoutMs) { pending.awaitAck() }
                    ?: return NotListening
                val reply: CallReply? = withTimeoutOrNull(replyTimeoutMs) { pending.awaitReply() }
                return if (reply == null) ReplyTimeout else BridgeReply(reply)
            } finally {
                // Runs on every return, including timeouts, so no finished id stays in the waiting
                // table.
                pendingCalls.entries.remove(id)
            }
        }
        return NotListening
    }
}
