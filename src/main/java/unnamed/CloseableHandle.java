/*
 * A handle to something open; close releases it.
 */
package unnamed;

public interface CloseableHandle {
    void close();
}
