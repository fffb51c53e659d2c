/*
 * The tracked lifecycle of the app's window: its phase (Started while shown) and the state of its
 * handler. current is the tracker in use; timeSource gives the clock (elapsedRealtime, in ms) that
 * lifecycle times are read from.
 */
package unnamed;

public final class LifecycleTracker {
    public static final LifecycleTracker INSTANCE = new LifecycleTracker();
    public static volatile LifecycleTracker current = INSTANCE;
    public static final ValueFactory timeSource = new FeatureSupplier(18);

    public volatile TunnelStatus phase = TunnelStatus.Stopped;
    public volatile HandlerStates handler = HandlerStates.AttachedHandler;
}
