/*
 * Turns an app-function error (code, message, extras) into the platform's AppFunctionException.
 * Codes keep their value, so the platform derives the category from the code's range
 * (1000-1999 request, 2000-2999 system, 3000-3999 app); a code outside every range is reported as
 * an unknown app error, with the original code kept in the extras under "errorCode".
 */
package unnamed

import android.app.appfunctions.AppFunctionException
import android.os.Bundle

object ErrorMapper {
    @Volatile
    private var ranges: List<kotlin.ranges.IntRange>? = null

    /** Sets up the code ranges once; every conversion needs it first. */
    fun ensureInitialized() {
        if (ranges == null) {
            ranges = listOf(1000..1999, 2000..2999, 3000..3999)
        }
    }

    fun toAppFunctionException(code: Int, message: String?, extras: Bundle): AppFunctionException {
        val known = checkNotNull(ranges) { "ErrorMapper.ensureInitialized was not called" }
        if (known.any { code in it }) {
            return AppFunctionException(code, message, extras)
        }
        val withCode = Bundle(extras).apply { putInt("errorCode", code) }
        return AppFunctionException(AppFunctionException.ERROR_APP_UNKNOWN_ERROR, message, withCode)
    }
}
