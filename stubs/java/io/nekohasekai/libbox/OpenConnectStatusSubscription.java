/*
 * Stands in for the gomobile binding's OpenConnectStatusSubscription: an OpenConnect status subscription; close ends it.
 */
package io.nekohasekai.libbox;

public final class OpenConnectStatusSubscription {
    private final Runnable stop;

    OpenConnectStatusSubscription(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
