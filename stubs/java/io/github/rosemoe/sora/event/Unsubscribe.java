/*
 * Stand-in for io.github.rosemoe.sora.event.Unsubscribe (sora editor): handed to a receiver with
 * each event; calling unsubscribe() removes that receiver after the event.
 */
package io.github.rosemoe.sora.event;

public class Unsubscribe {
    private boolean unsubscribed;

    public void unsubscribe() {
        unsubscribed = true;
    }

    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
