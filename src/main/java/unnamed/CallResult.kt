/*
 * The outcome of LibboxCallBridge.call: nobody took the call (no UI listening, or no ack in
 * time), the call was taken but no reply came in time, or the UI's reply.
 */
package unnamed

sealed class CallResult

/** Nothing was sent, or nobody acknowledged the call. */
object NotListening : CallResult()

/** The call was acknowledged but its reply did not come in time. */
object ReplyTimeout : CallResult()

/** The UI answered the call with [result]. */
class BridgeReply(val result: CallReply) : CallResult()
