/*
 * A boxed outcome: value holds either the result or a failure holder (i71 or FailureWrapper).
 * a() returns the failure's Throwable, looking through a box, or null for a success.
 */
package unnamed;

public final class l71 {
    public final Object value;

    public l71(Object value) {
        this.value = value;
    }

    /** The Throwable of a failed outcome, boxed or not; null when the outcome is a value. */
    public static Throwable a(Object outcome) {
        if (outcome instanceof l71) {
            outcome = ((l71) outcome).value;
        }
        if (outcome instanceof i71) {
            return ((i71) outcome).a;
        }
        if (outcome instanceof FailureWrapper) {
            return ((FailureWrapper) outcome).cause;
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof l71 && java.util.Objects.equals(value, ((l71) other).value);
    }

    @Override
    public final int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        return value instanceof i71 || value instanceof FailureWrapper ? value.toString() : "Success(" + value + ")";
    }
}
