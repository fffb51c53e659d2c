/*
 * A request for the Surface of an input edge, made to the processor that will draw into the
 * stream (processor, once it took the request); cancel withdraws it.
 */
package unnamed

class SurfaceRequestHandle(edge: StreamEdge, camera: CameraHandle?, primary: Boolean) {
    @Volatile
    var processor: RenderProcessor? = null

    fun cancel() {
    }
}
