/*
 * Typed reads from the plain maps that the assistant commands return. A missing key or a value
 * of another type gives the empty value of the asked type ("", 0, false, an empty list), so a
 * typed result can always be built.
 */
package unnamed

object MapFields {
    fun stringAt(key: String, map: Map<*, *>): String = map[key] as? String ?: ""

    fun intAt(key: String, map: Map<*, *>): Int = (map[key] as? Number)?.toInt() ?: 0

    fun boolAt(key: String, map: Map<*, *>): Boolean = map[key] as? Boolean ?: false

    /** Only the string items of a list are kept. */
    fun listAt(key: String, map: Map<*, *>): List<String> =
        (map[key] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
}
