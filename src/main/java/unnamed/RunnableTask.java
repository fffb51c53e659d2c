/*
 * Work that runs once when a future completes successfully.
 */
package unnamed;

public interface RunnableTask {
    void run();
}
