/*
 * The Surface of one stream edge, given later by whoever consumes the edge through surfaceFuture.
 */
package unnamed

import android.view.Surface
import java.util.concurrent.CompletableFuture

class EdgeSurface {
    private val future = CompletableFuture<Surface>()

    fun surfaceFuture(): CompletableFuture<Surface> = future
}
