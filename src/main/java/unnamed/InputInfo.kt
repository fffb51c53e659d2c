/*
 * What an output needs to know of its input: the input size, the part it shows, the camera, and
 * the rotation and mirroring to apply.
 */
package unnamed

import android.graphics.Rect
import android.util.Size

class InputInfo(
    size: Size,
    cropRect: Rect,
    camera: CameraHandle?,
    rotationDegrees: Int,
    mirroring: Boolean,
)
