/*
 * Turns the Surface of an output edge into the output the processor draws to: the surface with
 * its format and what it needs to know of the input.
 */
package unnamed

import android.view.Surface
import java.util.concurrent.CompletableFuture
import java.util.function.Function

class OutputFutureTask(
    private val edge: StreamEdge,
    source: EdgeSurface,
    private val format: Int,
    private val inputInfo: InputInfo,
    camera: CameraHandle?,
) : Function<Surface, CompletableFuture<OutputFutureTask.Output>> {

    class Output(edge: StreamEdge, val surface: Surface, format: Int, inputInfo: InputInfo)

    override fun apply(surface: Surface): CompletableFuture<Output> =
        CompletableFuture.completedFuture(Output(edge, surface, format, inputInfo))
}
