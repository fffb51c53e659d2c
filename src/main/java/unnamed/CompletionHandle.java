/*
 * Handle of a completion handler attached to a job; dispose detaches the handler.
 */
package unnamed;

public interface CompletionHandle {
    void dispose();
}
