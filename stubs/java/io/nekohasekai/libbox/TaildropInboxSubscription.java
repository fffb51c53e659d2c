/*
 * Stands in for the gomobile binding's TaildropInboxSubscription: a Taildrop inbox subscription; close ends it.
 */
package io.nekohasekai.libbox;

public final class TaildropInboxSubscription {
    private final Runnable stop;

    TaildropInboxSubscription(Runnable stop) {
        this.stop = stop;
    }

    public void close() {
        stop.run();
    }
}
