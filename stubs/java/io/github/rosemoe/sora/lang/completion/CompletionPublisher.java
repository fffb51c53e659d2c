/*
 * Stand-in for io.github.rosemoe.sora.lang.completion.CompletionPublisher (sora editor): a
 * completion provider adds items from its thread; updateList() hands them to the UI thread
 * (through the app's DispatchTask, kind 20), where a() sorts them with the comparator, publishes
 * them and runs the update callback.
 */
package io.github.rosemoe.sora.lang.completion;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.DispatchTask;

public class CompletionPublisher {
    private final Handler handler;
    private final Runnable onUpdate;
    private final List<CharSequence> pending = new ArrayList<>();
    private final List<CharSequence> items = new ArrayList<>();
    private Comparator<CharSequence> comparator;

    public CompletionPublisher(Handler handler, Runnable onUpdate) {
        this.handler = handler;
        this.onUpdate = onUpdate;
    }

    public void addItem(CharSequence item) {
        synchronized (pending) {
            pending.add(item);
        }
    }

    public void setComparator(Comparator<CharSequence> comparator) {
        this.comparator = comparator;
    }

    /** Publishes the items added so far, on the handler's thread. */
    public void updateList() {
        handler.post(new DispatchTask(20, this, comparator));
    }

    /** The published items, in order. */
    public List<CharSequence> getItems() {
        return items;
    }

    /** Moves the pending items into the published list, sorted by comparator when one is set. */
    @SuppressWarnings("unchecked")
    public static void a(CompletionPublisher publisher, Comparator comparator) {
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
