/*
 * The producing step of a node's buffered flow (kind 5): it belongs to the node whose sources it
 * reads.
 */
package unnamed

class SuspendTask(val node: ProcessorNodeHandler, val completion: Continuation?, val kind: Int)
