/*
 * Hands the input's Surface request to the render processor that will draw from it (kind 25).
 */
package unnamed

class ProcessorTask(
    kind: Int,
    private val processor: RenderProcessor,
    private val request: SurfaceRequestHandle,
) : Runnable {
    override fun run() {
        request.processor = processor
    }
}
