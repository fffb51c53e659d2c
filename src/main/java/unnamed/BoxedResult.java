/*
 * A boxed outcome: value holds either the result or a failure holder (FailureWrapper).
 * exceptionOrNull() returns the failure's Throwable, looking through a box, or null for a success.
 */
package unnamed;

public final class BoxedResult {
    public final Object value;

    public BoxedResult(Object value) {
        this.value = value;
    }

    /** The Throwable of a failed outcome, boxed or not; null when the outcome is a value. */
    public static Throwable exceptionOrNull(Object outcome) {
        if (outcome instanceof BoxedResult) {
            outcome = ((BoxedResult) outcome).value;
        }
        if (outcome instanceof FailureWrapper) {
            return ((FailureWrapper) outcome).cause;
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof BoxedResult && java.util.Objects.equals(value, ((BoxedResult) other).value);
    }

    @Override
    public final int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        return value instanceof FailureWrapper ? value.toString() : "Success(" + value + ")";
    }
}
