/*
 * Stand-in for io.github.rosemoe.sora.event.EventManager (sora editor): keeps the receivers
 * subscribed per event class and hands each dispatched event to those whose class it is an
 * instance of, dropping a receiver that unsubscribes.
 */
package io.github.rosemoe.sora.event;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    /** A receiver that never unsubscribes and only looks at the event. */
    public interface NoUnsubscribeReceiver<T extends Event> extends EventReceiver<T> {
        void onEvent(T event);

        @Override
        default void onReceive(T event, Unsubscribe unsubscribe) {
            onEvent(event);
        }
    }

    private static final class Entry {
        final Class<?> type;
        final EventReceiver<Event> receiver;

        Entry(Class<?> type, EventReceiver<Event> receiver) {
            this.type = type;
            this.receiver = receiver;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void subscribeEvent(Class<T> type, EventReceiver<T> receiver) {
        synchronized (entries) {
            entries.add(new Entry(type, (EventReceiver<Event>) receiver));
        }
    }

    /** Hands event to every receiver of a matching class; returns how many received it. */
    public int dispatchEvent(Event event) {
        List<Entry> snapshot;
        synchronized (entries) {
            snapshot = new ArrayList<>(entries);
        }
        int count = 0;
        for (Entry entry : snapshot) {
            if (!entry.type.isInstance(event)) continue;
            Unsubscribe unsubscribe = new Unsubscribe();
            entry.receiver.onReceive(event, unsubscribe);
            count++;
            if (unsubscribe.isUnsubscribed()) {
                synchronized (entries) {
                    entries.remove(entry);
                }
            }
        }
        return count;
    }
}
