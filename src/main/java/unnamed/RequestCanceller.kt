/*
 * Withdraws a Surface request that could not be handed on.
 */
package unnamed

class RequestCanceller(private val request: SurfaceRequestHandle, kind: Int) : Runnable {
    override fun run() {
        request.cancel()
    }
}
