/*
 * Thrown when a late-initialized property is read before it was set.
 */
package unnamed;

public final class UninitializedPropertyException extends RuntimeException {
    public UninitializedPropertyException(String message, int kind) {
        super(message);
    }
}
