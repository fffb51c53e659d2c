/*
 * A network callback and what it needs: its owner (which holds the ConnectivityManager), the
 * listener told the active network's state, and the listeners given queued updates in one batch.
 */
package unnamed;

public final class NetworkCallbackHolder {
    public final Owner2 owner;
    public final NetworkStatusListener callback;
    public final NetworkStatusListener callbacks;

    public NetworkCallbackHolder(Owner2 owner, NetworkStatusListener callback, NetworkStatusListener callbacks) {
        this.owner = owner;
        this.callback = callback;
        this.callbacks = callbacks;
    }

    /** The owner of the callback: the ConnectivityManager it watches. */
    public static final class Owner2 {
        public final Object manager;

        public Owner2(Object manager) {
            this.manager = manager;
        }
    }
}
