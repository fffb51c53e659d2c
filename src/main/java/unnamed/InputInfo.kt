/*
 * What an output needs to know of its input: the input size, the part it shows, the camera, and
 * the rotation and mirroring to apply.
 */
package unnamed

import android.graphics.Rect
import android.util.Size

class InputInfo(
    val size: Size,
    val cropRect: Rect,
    val camera: CameraHandle?,
    val rotationDegrees: Int,
    val mirroring: Boolean,
)
