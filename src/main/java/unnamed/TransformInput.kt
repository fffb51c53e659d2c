/*
 * What a processing node transforms: its input edge and the outputs to make of it.
 */
package unnamed

class TransformInput(val inputEdge: StreamEdge, val outputConfigs: List<OutputConfig>)
