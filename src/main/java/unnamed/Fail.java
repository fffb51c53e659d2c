/*
 * Throws for failed checks: illegalArgument for a bad argument (IllegalArgumentException); rethrow
 * rethrows a caught throwable as it is, checked or not.
 */
package unnamed;

public final class Fail {
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void rethrow(Throwable throwable) {
        Fail.<RuntimeException>sneaky(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
