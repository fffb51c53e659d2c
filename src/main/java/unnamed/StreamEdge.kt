/*
 * One edge of a camera processing graph: a stream of the given targets, format and spec, with the
 * transform from the sensor, the crop, rotation and mirroring it carries. A consumer links it once;
 * closing (dispose) runs the close listeners.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Rect

class StreamEdge(
    targets: Int,
    format: Int,
    val spec: StreamSpec,
    val sensorTransform: Matrix,
    val hasTransform: Boolean,
    cropRect: Rect,
    val rotationDegrees: Int,
    targetRotation: Int,
    val mirroring: Boolean,
) : OutputEdge {
    var linked = false
    val surface = EdgeSurface()
    private var closed = false
    val closeListeners: MutableList<Runnable> = java.util.concurrent.CopyOnWriteArrayList()
    private val invalidatedListeners: MutableList<Runnable> = java.util.concurrent.CopyOnWriteArrayList()

    fun checkNotClosed() {
        check(!closed) { "The edge is closed" }
    }

    fun createRequest(camera: CameraHandle?, primary: Boolean): SurfaceRequestHandle {
        checkNotClosed()
        return SurfaceRequestHandle(this, camera, primary)
    }

    fun addInvalidatedListener(listener: Runnable) {
        invalidatedListeners.add(listener)
    }

    override fun dispose() {
        if (closed) return
        closed = true
        closeListeners.forEach { it.run() }
    }
}
