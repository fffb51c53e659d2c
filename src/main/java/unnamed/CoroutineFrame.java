/*
 * A coroutine whose value can be read once it has completed.
 */
package unnamed;

public interface CoroutineFrame {
    /** The completed value; only valid after the coroutine completed normally. */
    Object getCompleted();
}
