/*
 * Links an output edge again after its surface was invalidated (kind 21).
 */
package unnamed

class EdgeInvalidationTask(
    private val node: ProcessorNodeHandler,
    private val inputEdge: StreamEdge,
    private val entry: Map.Entry<*, *>,
    kind: Int,
) : Runnable {
    override fun run() {
        node.linkOutputEdge(inputEdge, entry)
    }
}
