/*
 * Stands in for the gomobile binding's NetworkQualityTestSession: a running network quality test; close stops it, and nothing more is reported.
 */
package io.nekohasekai.libbox;

public final class NetworkQualityTestSession {
    private final Runnable stop;

    NetworkQualityTestSession(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
