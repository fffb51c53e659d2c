/*
 * Equality and hashing of enum values stored as int codes (0 meaning none).
 */
package unnamed;

public final class IntEnums {
    public static boolean equal(int first, int second) {
        return first == second;
    }

    public static int hash(int value) {
        return value;
    }
}
