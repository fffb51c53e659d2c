/*
 * Told once of the outcome of a future: its value or its failure.
 */
package unnamed

interface FutureCallback {
    fun onSuccess(value: Any?)

    fun onFailure(error: Throwable)
}
