/*
 * Sends the events of one stream to the UI through the background event pipe, under the stream's
 * key, every event in order.
 */
package unnamed;

public final class EventEmitter {
    public final String key;
    private final PipeEventSink sink;

    public EventEmitter(String key) {
        this.key = key;
        this.sink = new PipeEventSink(key, false);
    }

    public void emit(Object event) {
        sink.accept(event);
    }
}
