/*
 * Copies of collections.
 */
package unnamed

object CollectionHelpers {
    /** A copy of the list; null gives an empty list. */
    fun toListCopy(items: List<*>?): List<Any?> = items?.toList() ?: emptyList()
}
