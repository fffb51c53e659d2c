/*
 * Resolves the qualified type names of app-function objects to their classes.
 */
package unnamed;

public final class Keys {
    public static Class of(String typeName) {
        try {
            return Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown type " + typeName, e);
        }
    }
}
