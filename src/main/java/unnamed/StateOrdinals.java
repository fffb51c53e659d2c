/*
 * The number of a state within its enum, counted from 0.
 */
package unnamed;

public final class StateOrdinals {
    public static int ordinal(Enum<?> state) {
        return state.ordinal();
    }
}
