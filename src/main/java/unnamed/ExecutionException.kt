/*
 * An error an app function reports to its caller: the platform error code (AppFunctionException's
 * ranges: 1000-1999 request errors, 2000-2999 system errors, 3000-3999 app errors), a message and
 * extras. ErrorMapper turns it into the platform AppFunctionException.
 */
package unnamed

import android.os.Bundle

open class ExecutionException(
    val errorCode: Int,
    val errorMessage: String?,
    val extras: Bundle = Bundle.EMPTY,
) : Exception(errorMessage)
