/*
 * Stand-in for io.github.rosemoe.sora.widget.snippet.SnippetController (sora editor): while a
 * snippet is filled in, it stops when the cursor or an edit leaves the current placeholder, and
 * dispatches the stop as a SnippetEvent. comparePlaceholders orders placeholders by id, $0 last,
 * for the app's DispatchPairFunction kind 23.
 */
package io.github.rosemoe.sora.widget.snippet;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.SelectionChangeEvent;
import io.github.rosemoe.sora.event.SnippetEvent;
import io.github.rosemoe.sora.event.Unsubscribe;
import io.github.rosemoe.sora.lang.completion.snippet.PlaceholderItem;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.List;

import unnamed.SnippetListener;

public class SnippetController {
    private final CodeEditor editor;
    private final List<PlaceholderItem> placeholders = new ArrayList<>();
    private int current = -1;
    private boolean moving;

    public SnippetController(CodeEditor editor) {
        this.editor = editor;
        // The app's SnippetListener hands selection changes (kind 0) to b, content changes to a.
        editor.subscribeEvent(SelectionChangeEvent.class, new SnippetListener(this, 0));
        editor.subscribeEvent(ContentChangeEvent.class, new SnippetListener(this, 1));
    }

    public boolean isInSnippet() {
        return current >= 0;
    }

    public void stopSnippet() {
        if (!isInSnippet()) return;
        current = -1;
        placeholders.clear();
        editor.dispatchEvent(new SnippetEvent(editor, SnippetEvent.ACTION_STOP));
    }

    /** An edit: inside the current placeholder it grows or shrinks it (and shifts the later ones); elsewhere it ends the snippet. */
    public static void onContentChange(SnippetController controller, ContentChangeEvent event, Unsubscribe unsubscribe) {
        if (!controller.isInSnippet()) return;
        PlaceholderItem item = controller.placeholders.get(controller.current);
        int start = event.getChangeStart().index;
        int end = event.getChangeEnd().index;
        if (start < item.startIndex || start > item.endIndex
                || (event.getAction() == ContentChangeEvent.ACTION_DELETE && end > item.endIndex)) {
            controller.stopSnippet();
            return;
        }
        int delta = event.getAction() == ContentChangeEvent.ACTION_INSERT ? end - start : start - end;
        for (PlaceholderItem other : controller.placeholders) {
            if (other == item) {
                other.endIndex += delta;
            } else if (other.startIndex >= item.endIndex - Math.min(delta, 0)) {
                other.startIndex += delta;
                other.endIndex += delta;
            }
        }
    }

    /** A cursor move that leaves the current placeholder ends the snippet. */
    public static void onSelectionChange(SnippetController controller, SelectionChangeEvent event, Unsubscribe unsubscribe) {
        if (!controller.isInSnippet() || controller.moving) return;
        PlaceholderItem item = controller.placeholders.get(controller.current);
        if (!item.contains(event.getLeft().index) || !item.contains(event.getRight().index)) {
            controller.stopSnippet();
        }
    }

    /** Orders placeholders by id, with $0 (the final cursor place) last. */
    public static int comparePlaceholders(PlaceholderItem x, PlaceholderItem y) {
        int a = x.getId() == 0 ? Integer.MAX_VALUE : x.getId();
        int b = y.getId() == 0 ? Integer.MAX_VALUE : y.getId();
        return Integer.compare(a, b);
    }
}
