/*
 * Marks the objects that stand for a coroutine's or continuation's state (see CompletedState).
 */
package unnamed;

public interface CoroutineState {
}
