/*
 * String building helpers: concat joins its parts' string forms; concatInt appends a number to a
 * prefix.
 */
package unnamed;

public final class Formats {
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }
    /** One step of a value type's hash: (acc + the flag's hash) * multiplier. */
    public static int hashBoolean(int acc, int multiplier, boolean value) {
        return (acc + Boolean.hashCode(value)) * multiplier;
    }

    /** The same step for an int field: (acc + value) * multiplier. */
    public static int hashInt(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }

    /** The flag step under the name WakeGroupState uses. */
    public static int combine(int acc, int multiplier, boolean value) {
        return hashBoolean(acc, multiplier, value);
    }

    /** The number of a state within its enum, counted from 0. */
    public static int stateOf(Enum<?> state) {
        return state.ordinal();
    }
}
