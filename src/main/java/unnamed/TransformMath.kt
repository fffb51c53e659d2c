/*
 * Geometry of camera streams: the matrix that maps one rectangle onto another with a rotation and
 * mirroring, sizes and rectangles turned into each other, and whether two sizes have the same
 * aspect ratio (to within rounding of one pixel).
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

object TransformMath {
    fun rectToRect(source: RectF, target: RectF, rotationDegrees: Int, mirroring: Boolean): Matrix {
        val matrix = Matrix()
        // Center the source at the origin, mirror and rotate it there, then fit it to the target.
        matrix.setRectToRect(source, RectF(-0.5f, -0.5f, 0.5f, 0.5f), Matrix.ScaleToFit.FILL)
        if (mirroring) matrix.postScale(-1f, 1f)
        matrix.postRotate(rotationDegrees.toFloat())
        val unit = Matrix()
        unit.setRectToRect(RectF(-0.5f, -0.5f, 0.5f, 0.5f), target, Matrix.ScaleToFit.FILL)
        matrix.postConcat(unit)
        return matrix
    }

    fun sizeToRectF(size: Size): RectF = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())

    fun rectToSize(rect: Rect): Size = Size(rect.width(), rect.height())

    /** The size as it looks after turning by rotationDegrees: width and height swap at 90 and 270. */
    fun rotateSize(rotationDegrees: Int, size: Size): Size =
        if (rotationDegrees % 180 != 0) Size(size.height, size.width) else size

    fun aspectRatioMatches(a: Size, b: Size): Boolean {
        if (a.width == 0 || a.height == 0 || b.width == 0 || b.height == 0) return a == b
        // The heights that b's width would need at a's ratio, with one pixel of rounding each way.
        val low = (a.height.toLong() * b.width - a.width / 2) / a.width
        val high = (a.height.toLong() * b.width + a.width / 2) / a.width
        return b.height.toLong() in (low - 1)..(high + 1)
    }
}
