/*
 * Sends values to whatever sink is installed for one CommandRoutes stream (see SinkSetter for the
 * indexes); with no sink installed the value is dropped.
 */
package unnamed;

public final class StreamOut {
    public final int index;

    public StreamOut(int index) {
        this.index = index;
    }

    public void send(Object value) {
        EventConsumer sink = SinkSetter.current(index);
        if (sink != null) {
            sink.accept(value);
        }
    }
}
