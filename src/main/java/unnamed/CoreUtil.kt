/*
 * Debug logging of the camera and recorder pieces.
 */
package unnamed

import android.util.Log

object CoreUtil {
    @JvmStatic
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
