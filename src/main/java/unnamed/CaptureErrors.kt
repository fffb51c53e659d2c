/*
 * Reports a failed capture to the waiting channel reply as an error map with its code and cause.
 */
package unnamed

object CaptureErrors {
    fun report(failure: CaptureFailure, reply: ReplyCallback?) {
        reply?.reply(
            mapOf(
                "code" to failure.errorCode,
                "message" to (failure.cause?.message ?: "capture failed"),
            )
        )
    }
}
