/*
 * Stand-in for io.github.rosemoe.sora.event.SnippetEvent (sora editor): snippet editing
 * stopped.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public class SnippetEvent extends Event {
    public static final int ACTION_STOP = 2;

    private final int action;

    public SnippetEvent(CodeEditor editor, int action) {
        super(editor);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
