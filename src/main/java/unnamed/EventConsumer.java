/*
 * Receives the values of one event stream (a sink that forwards them toward the UI).
 */
package unnamed;

public interface EventConsumer {
    void accept(Object value);
}
