/*
 * A request for the Surface of an input edge, made to the processor that will draw into the
 * stream (processor, once it took the request): provide answers it, cancel withdraws it.
 */
package unnamed

import android.view.Surface

class SurfaceRequestHandle(val edge: StreamEdge, val camera: CameraHandle?, val primary: Boolean) {
    @Volatile
    var processor: RenderProcessor? = null

    @Volatile
    var cancelled = false
        private set

    fun provide(surface: Surface) {
        if (!cancelled) edge.surface.provide(surface)
    }

    fun cancel() {
        cancelled = true
    }
}
