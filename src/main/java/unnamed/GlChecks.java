/*
 * Preconditions of GL work: a flag in the expected state, and the calling thread being the GL
 * thread.
 */
package unnamed;

public final class GlChecks {
    public static void checkFlag(boolean flag, boolean expected) {
        if (flag != expected) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public static void checkThread(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Method call must be on the GL thread: " + glThread);
        }
    }
}
