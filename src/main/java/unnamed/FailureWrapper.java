/*
 * Marks a failed attempt by holding its Throwable where a result would go, as ListCallback and
 * ContinuationLambda do. Equality and hash code follow the cause, and toString reads
 * Failure(cause). A null cause is rejected with NullPointerException.
 */
package unnamed;

import java.io.Serializable;

public final class FailureWrapper implements Serializable {
    public final Throwable cause;

    public FailureWrapper(Throwable cause) {
        cause.getClass();
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof FailureWrapper) {
            other = ((FailureWrapper) other).cause;
            if (PluginHelpers.equalsNullable(this.cause, other)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + cause + ")";
    }
}
