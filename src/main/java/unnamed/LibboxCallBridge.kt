/*
 * Sends a named call with arguments over the event pipe, then waits under separate deadlines first
 * for an acknowledgement and then for a reply, matched by an id in a shared table.
 */
package unnamed

import kotlinx.coroutines.withTimeoutOrNull

object LibboxCallBridge {

    val calls = CallTable<PendingCall>(11)

    suspend fun call(
        method: String,
        args: Map<String, Any?>,
        replyTimeoutMs: Long,
        ackTimeoutMs: Long,
    ): CallResult {
        // With debugging off or no channel open, nothing is sent and the result is notDelivered.
        // Otherwise the wait can last up to ackTimeoutMs plus replyTimeoutMs.
        if (DebugFlags.enabled && EventPipeRegistry.channel != null) {
            val id = calls.nextId.incrementAndGet()
            val pending = PendingCall()
            calls.waiting[id] = pending
            try {
                val sent = EventPipeRegistry.send(
                    op = "!call",
                    kv = mapOf("id" to id, "method" to method, "args" to args),
                )
                if (!sent) return CallEmpty.notDelivered
                withTimeoutOrNull(ackTimeoutMs) { pending.awaitAck() }
                    ?: return CallEmpty.notDelivered
                val reply: CallReply? = withTimeoutOrNull(replyTimeoutMs) { pending.awaitReply() }
                return if (reply == null) CallEmpty.noReply else CallSuccess(reply)
            } finally {
                // Runs on every return, including timeouts, so no finished id stays in the waiting
                // table.
                calls.waiting.remove(id)
            }
        }
        return CallEmpty.notDelivered
    }
}
