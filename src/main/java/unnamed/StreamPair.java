/*
 * Holds two StreamHandle values together as one Flow, with no behavior of its own.
 */
package unnamed;

public final class StreamPair implements Flow {
    public final StreamHandle first;
    public final StreamHandle second;

    public StreamPair(StreamHandle flow, StreamHandle flow2) {
        this.first = flow;
        this.second = flow2;
    }
}
