/*
 * Receives the values a flow emits, one at a time.
 */
package unnamed;

public interface ValueSink {
    void accept(Object value);
}
