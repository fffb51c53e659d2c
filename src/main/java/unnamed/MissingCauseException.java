/*
 * Thrown when a failed future carries no cause to pass on.
 */
package unnamed;

public final class MissingCauseException extends IllegalStateException {
    public MissingCauseException() {
        super("Failed future has no cause");
    }
}
