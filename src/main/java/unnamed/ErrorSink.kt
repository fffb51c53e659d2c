/*
 * Takes an encoder error to report it further.
 */
package unnamed

fun interface ErrorSink {
    fun accept(error: DataEvent?)
}
