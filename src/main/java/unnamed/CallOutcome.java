/*
 * The outcome of one call: failed with its error, or succeeded with its value.
 */
package unnamed;

public final class CallOutcome {
    public final boolean failed;
    public final Throwable error;

    public CallOutcome(boolean failed, Throwable error, Object value) {
        this.failed = failed;
        this.error = error;
    }
}
