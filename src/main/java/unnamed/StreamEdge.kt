/*
 * One edge of a camera processing graph: a stream of the given targets, format and spec, with the
 * transform from the sensor, the crop, rotation and mirroring it carries. A consumer links it once;
 * closing (dispose) runs the close listeners, and invalidate hands out a fresh surface to be linked
 * again.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Rect

class StreamEdge(
    val targets: Int,
    val format: Int,
    val spec: StreamSpec,
    val sensorTransform: Matrix,
    val hasTransform: Boolean,
    val cropRect: Rect,
    val rotationDegrees: Int,
    val targetRotation: Int,
    val mirroring: Boolean,
) : OutputEdge {
    var linked = false
    var surface = EdgeSurface()
        private set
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

    /** The surface went away: a new one is to be linked, and the listeners are told. */
    fun invalidate() {
        checkNotClosed()
        surface = EdgeSurface()
        linked = false
        invalidatedListeners.forEach { it.run() }
    }

    override fun dispose() {
        if (closed) return
        closed = true
        closeListeners.forEach { it.run() }
    }
}
