/*
 * An app-function error caused by the request (codes 1000-1999). Built either with an explicit
 * code, or with a message and a kind: 0 the function is not found (1003), 1 the thing asked for
 * is not found (1500), 3 an argument is not valid (1001).
 */
package unnamed

import android.os.Bundle

open class RequestFailure(errorCode: Int, errorMessage: String?, extras: Bundle = Bundle.EMPTY) :
    ExecutionException(errorCode, errorMessage, extras) {

    constructor(errorMessage: String?, kind: Int) : this(codeOf(kind), errorMessage, Bundle.EMPTY)

    companion object {
        fun codeOf(kind: Int): Int = when (kind) {
            1 -> 1500 // ERROR_RESOURCE_NOT_FOUND
            3 -> 1001 // ERROR_INVALID_ARGUMENT
            else -> 1003 // ERROR_FUNCTION_NOT_FOUND
        }
    }
}
