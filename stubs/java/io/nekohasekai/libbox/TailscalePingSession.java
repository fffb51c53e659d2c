/*
 * Stands in for the gomobile binding's TailscalePingSession: a running ping of a tailnet peer;
 * close() stops it and no more results are delivered.
 */
package io.nekohasekai.libbox;

public final class TailscalePingSession {
    private final Runnable stop;

    TailscalePingSession(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
