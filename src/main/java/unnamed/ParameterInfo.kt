/*
 * One parameter of an app function: its name in the request's parameter document, whether the
 * caller must give it, and its type.
 */
package unnamed

class ParameterInfo(
    @JvmField val name: String,
    @JvmField val required: Boolean,
    @JvmField val dataType: DataType,
)
