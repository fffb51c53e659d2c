/*
 * Stands in for the gomobile binding's STUNTestSession: a running STUN test; close stops it, and nothing more is reported.
 */
package io.nekohasekai.libbox;

public final class STUNTestSession {
    private final Runnable stop;

    STUNTestSession(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
