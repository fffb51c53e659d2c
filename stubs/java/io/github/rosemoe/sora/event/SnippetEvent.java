/*
 * Stand-in for io.github.rosemoe.sora.event.SnippetEvent (sora editor): snippet editing started,
 * moved to another placeholder, or stopped.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public class SnippetEvent extends Event {
    public static final int ACTION_START = 0;
    public static final int ACTION_SELECT = 1;
    public static final int ACTION_STOP = 2;

    private final int action;
    private final int currentIndex;
    private final int totalCount;

    public SnippetEvent(CodeEditor editor, int action, int currentIndex, int totalCount) {
        super(editor);
        this.action = action;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
    }

    public int getAction() {
        return action;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
