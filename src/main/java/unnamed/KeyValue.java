/*
 * A key with its value: an entry of a map being built, or an event frame (the stream key and its
 * value) queued in the event pipe.
 */
package unnamed;

public final class KeyValue extends PipeFrame {
    public KeyValue(Object key, Object value) {
        super(key, value);
    }

    public final Object getFirst() {
        return name;
    }

    public final Object getSecond() {
        return payload;
    }

    @Override
    public final String toString() {
        return "(" + name + ", " + payload + ")";
    }
}
