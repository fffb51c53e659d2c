/*
 * Where the :bg process keeps the BoxService of the current tunnel. The VPN service stores it in
 * serviceHolder when it starts the core and clears it when it stops; activeService answers only
 * while that service's core is running, so the cc* calls never reach a stopped tunnel.
 */
package unnamed;

public final class BoxServiceHolder {
    /** Holds the last BoxService that was started, running or not. */
    public static final class Holder {
        public volatile Object service;
    }

    public static final Holder serviceHolder = new Holder();

    /** The current BoxService while its core runs, else null. */
    public static BoxService activeService() {
        Object service = serviceHolder.service;
        if (service instanceof BoxService && ((BoxService) service).running) {
            return (BoxService) service;
        }
        return null;
    }

    /**
     * Closes closeable after a block that may have failed with cause: a failure of close is added
     * to cause as suppressed, or thrown when there is no cause.
     */
    public static void closeFinally(java.io.Closeable closeable, Throwable cause) throws java.io.IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
