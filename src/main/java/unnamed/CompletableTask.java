/*
 * A task that calls a handler once when it completes, with its failure or null.
 */
package unnamed;

public interface CompletableTask {
    /** Registers handler; it receives the failure (a Throwable) or null on normal completion. */
    Object onCompletion(Function1 handler);
}
