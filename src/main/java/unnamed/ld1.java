/*
 * Throws for failed checks: c for a bad argument (IllegalArgumentException); f rethrows a caught
 * throwable as it is, checked or not.
 */
package unnamed;

public final class ld1 {
    public static void c(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void f(Throwable throwable) {
        ld1.<RuntimeException>sneaky(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
