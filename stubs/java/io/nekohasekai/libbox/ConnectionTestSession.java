/*
 * Stands in for the gomobile binding's ConnectionTestSession: a running connection test; cancel stops it, and nothing more is reported.
 */
package io.nekohasekai.libbox;

public final class ConnectionTestSession {
    private final Runnable stop;

    ConnectionTestSession(Runnable stop) {
        this.stop = stop;
    }

    public void cancel() {
        stop.run();
    }
}
