/*
 * The part of a node's release that runs on the main thread (kind 9): its output edges close.
 */
package unnamed

class DeferredTask(private val node: ProcessorNodeHandler, kind: Int) : Runnable {
    override fun run() {
        (node.state as EdgeMap?)?.values?.forEach { it.dispose() }
    }
}
