/*
 * The position of an enum value in its declaration; -1 for none.
 */
package unnamed

object CommonHelpers {
    fun ordinalOf(value: Enum<*>?): Int = value?.ordinal ?: -1
}
