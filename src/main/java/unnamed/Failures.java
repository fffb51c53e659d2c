/*
 * Reports a context fold that found a thread-context element where none may be.
 */
package unnamed;

import android.util.Log;

public final class Failures {
    public static void report() {
        Log.w("Coroutines", "unexpected thread-context element in coroutine context");
    }
    /** Always throws IllegalStateException with the message. */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
