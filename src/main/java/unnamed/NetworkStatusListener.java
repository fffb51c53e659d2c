/*
 * Receives the state of the active network (mapped capabilities), or a batch of queued ones.
 */
package unnamed;

public interface NetworkStatusListener {
    void deliver(Object status);
}
