/*
 * Stand-in for io.github.rosemoe.sora.event.EventReceiver (sora editor): receives the events of
 * one class from an EventManager.
 */
package io.github.rosemoe.sora.event;

public interface EventReceiver<T extends Event> {
    void onReceive(T event, Unsubscribe unsubscribe);
}
