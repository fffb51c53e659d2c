/*
 * Who a resolved app function belongs to: the package that offers it and the function's id.
 */
package unnamed

class CallerIdentity(private val packageName: String, val functionId: String) {
    override fun toString(): String = "$packageName/$functionId"
}
