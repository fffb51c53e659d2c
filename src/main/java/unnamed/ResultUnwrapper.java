/*
 * Reads the failure out of an outcome held as a plain Object (a value or a failure holder):
 * unwrap gives its Throwable, or null for a value.
 */
package unnamed;

public final class ResultUnwrapper {
    public static Throwable unwrap(Object outcome) {
        return l71.a(outcome);
    }
}
