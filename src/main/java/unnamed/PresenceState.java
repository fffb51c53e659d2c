/*
 * What camera presence tracking holds: whether it was released (once), the presence source, the
 * camera id flow, and the lazily made holder of its component.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PresenceState {
    public final Object released = new AtomicBoolean(false);
    public final Object source;
    public final Object flow;
    public final Object lazyHandle;

    public PresenceState(CameraPresenceSource source, CameraIdFlow flow, LazyValue lazyHandle) {
        this.source = source;
        this.flow = flow;
        this.lazyHandle = lazyHandle;
    }
}
