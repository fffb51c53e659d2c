/*
 * An app-function error on the app's side (codes 3000-3999): with an explicit code, or with only
 * a message as an unknown app error (3000).
 */
package unnamed

import android.os.Bundle

class AppFailure(errorCode: Int, errorMessage: String?, extras: Bundle = Bundle.EMPTY) :
    ExecutionException(errorCode, errorMessage, extras) {

    constructor(errorMessage: String?) : this(3000, errorMessage, Bundle.EMPTY)
}
