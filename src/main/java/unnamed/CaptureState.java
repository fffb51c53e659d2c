/*
 * Where one capture stands: whether it has started and whether it is closed.
 */
package unnamed;

public final class CaptureState {
    public volatile boolean started;
    public volatile boolean closed;
}
