/*
 * Runs when the job of a node's scope completes: tells onDone (with the cause, null when the job
 * ended normally) and closes the node's channel.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel

class DeleteHandler(private val onDone: Function1?, private val node: ProcessorNodeHandler) : Function1 {
    override fun invoke(arg: Any?): Any? {
        onDone?.invoke(arg)
        (node.link as SendChannel<*>?)?.close(arg as Throwable?)
        return kotlin.Unit
    }
}
