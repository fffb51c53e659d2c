/*
 * Stands in for the gomobile binding's TailscaleStatusSubscription: a Tailscale status subscription; close ends it.
 */
package io.nekohasekai.libbox;

public final class TailscaleStatusSubscription {
    private final Runnable stop;

    TailscaleStatusSubscription(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
