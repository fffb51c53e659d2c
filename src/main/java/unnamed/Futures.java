/*
 * Helpers over results carried as a plain Object (see Result).
 */
package unnamed;

public final class Futures {
    // Rethrows the failure held by a FailureWrapper; a success value passes silently.
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureWrapper) {
            throw Futures.<RuntimeException>sneaky(((FailureWrapper) result).cause);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
