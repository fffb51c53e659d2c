/*
 * Stand-in for io.github.rosemoe.sora.lang.completion.CompletionPublisher (sora editor): on the UI
 * thread (through the app's DispatchTask, kind 20) publishPending sorts the pending items with the
 * comparator, publishes them and runs the update callback.
 */
package io.github.rosemoe.sora.lang.completion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CompletionPublisher {
    private final Runnable onUpdate;
    private final List<CharSequence> pending = new ArrayList<>();
    private final List<CharSequence> items = new ArrayList<>();

    public CompletionPublisher(Runnable onUpdate) {
        this.onUpdate = onUpdate;
    }

    /** Moves the pending items into the published list, sorted by comparator when one is set. */
    @SuppressWarnings("unchecked")
    public static void publishPending(CompletionPublisher publisher, Comparator comparator) {
        synchronized (publisher.pending) {
            publisher.items.addAll(publisher.pending);
            publisher.pending.clear();
        }
        if (comparator != null) {
            publisher.items.sort(comparator);
        }
        if (publisher.onUpdate != null) {
            publisher.onUpdate.run();
        }
    }
}
