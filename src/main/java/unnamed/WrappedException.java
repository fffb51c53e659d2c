/*
 * Carries a failure through code that may only throw unchecked exceptions; cause is the failure.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public final Throwable cause;

    public WrappedException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
