/*
 * One frame waiting in the event pipe: the stream name and its payload.
 */
package unnamed;

public class PipeFrame {
    public final Object name;
    public final Object payload;

    public PipeFrame(Object name, Object payload) {
        this.name = name;
        this.payload = payload;
    }
}
