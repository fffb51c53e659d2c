/*
 * Closes every output edge of a node once its input edge closes.
 */
package unnamed

class EdgeCloser(private val edges: EdgeMap, kind: Int) : Runnable {
    override fun run() {
        for (edge in edges.values) edge.dispose()
        edges.clear()
    }
}
