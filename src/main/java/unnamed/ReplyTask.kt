/*
 * Hands a capture failure's message to its callback (kind 2), on the thread that runs it.
 */
package unnamed

class ReplyTask(kind: Int, private val target: CaptureCallback, private val message: String) : Runnable {
    override fun run() {
        target.onError(message)
    }
}
