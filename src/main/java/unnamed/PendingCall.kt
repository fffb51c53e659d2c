/*
 * One call sent to the UI that waits for its answer: ack completes when the UI has taken the
 * call, reply when its answer has come. BgMethods completes both from "uiCallAck" and
 * "uiCallReply"; LibboxCallBridge waits on them.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred

class PendingCall {
    /** BgClient's async call (UI side): the callback to answer, once the reply comes. */
    @JvmField
    var callback: ServiceCall? = null

    /** True when the reply comes through the window's event pipe, so it fails with the window. */
    @JvmField
    var windowBound = false

    /** Set once the call went out to the service process. */
    @JvmField
    @Volatile
    var sent = false

    constructor()

    constructor(callback: ServiceCall) {
        this.callback = callback
        this.windowBound = true
    }

    @JvmField
    val ack = CompletableDeferred<Done>()

    @JvmField
    val reply = CompletableDeferred<CallReply>()

    suspend fun awaitAck(): Done = ack.await()

    suspend fun awaitReply(): CallReply = reply.await()
}
