/*
 * Stand-in for io.github.rosemoe.sora.event.Unsubscribe (sora editor): handed to a receiver with
 * each event; a receiver that has unsubscribed is removed after the event. No receiver here
 * unsubscribes.
 */
package io.github.rosemoe.sora.event;

public class Unsubscribe {
    private boolean unsubscribed;

    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
