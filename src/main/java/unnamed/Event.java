/*
 * An event handed to an event sink.
 */
package unnamed;

public interface Event {
}
