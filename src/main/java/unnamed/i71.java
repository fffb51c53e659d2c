/*
 * Holds the Throwable of a failed attempt where its value would go, so a caller can keep the
 * outcome in one Object and read the error back through l71.a.
 */
package unnamed;

import java.io.Serializable;

public final class i71 implements Serializable {
    public final Throwable a;

    public i71(Throwable cause) {
        cause.getClass();
        this.a = cause;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof i71 && a.equals(((i71) other).a);
    }

    @Override
    public final int hashCode() {
        return a.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + a + ")";
    }
}
