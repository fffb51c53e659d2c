/*
 * Checks of the program's own assumptions: failAssertion stops with an AssertionError.
 */
package unnamed

object RuntimeSupport {
    fun failAssertion(message: String): Nothing = throw AssertionError(message)
}
