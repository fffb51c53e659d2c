/*
 * Takes events one at a time.
 */
package unnamed;

public interface EventSink {
    void accept(Event event);
}
