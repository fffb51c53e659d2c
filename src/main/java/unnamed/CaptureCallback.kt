/*
 * Where the outcome of a still capture goes: its host's dispatcher runs onError with the message
 * of a failure.
 */
package unnamed

import android.os.Handler

abstract class CaptureCallback(val host: Host) {
    abstract fun onError(message: String)

    class Host(val dispatcher: Handler)
}
