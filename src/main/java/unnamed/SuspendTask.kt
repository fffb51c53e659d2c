/*
 * The producing step of a node's buffered flow (kind 5): it belongs to the node whose sources it
 * reads.
 */
package unnamed

class SuspendTask(node: ProcessorNodeHandler, completion: Continuation?, kind: Int)
