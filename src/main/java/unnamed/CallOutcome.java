/*
 * The outcome of one call: failed with its error, or succeeded with its value.
 */
package unnamed;

public final class CallOutcome {
    public final boolean failed;
    public final Throwable error;
    public final Object value;

    public CallOutcome(boolean failed, Throwable error, Object value) {
        this.failed = failed;
        this.error = error;
        this.value = value;
    }

    public static CallOutcome success(Object value) {
        return new CallOutcome(false, null, value);
    }

    public static CallOutcome failure(Throwable error) {
        return new CallOutcome(true, error, null);
    }
}
