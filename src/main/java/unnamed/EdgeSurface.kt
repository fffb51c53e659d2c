/*
 * The Surface of one stream edge, given later by whoever consumes the edge: surfaceFuture
 * completes once provide has been called.
 */
package unnamed

import android.view.Surface
import java.util.concurrent.CompletableFuture

class EdgeSurface {
    private val future = CompletableFuture<Surface>()

    fun surfaceFuture(): CompletableFuture<Surface> = future

    fun provide(surface: Surface) {
        future.complete(surface)
    }
}
