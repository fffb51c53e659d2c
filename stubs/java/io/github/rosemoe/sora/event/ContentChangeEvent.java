/*
 * Stand-in for io.github.rosemoe.sora.event.ContentChangeEvent (sora editor): text was inserted
 * or deleted between two positions.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

/**
 * Unlike sora's event, this stub keeps no changed text, only the action and both positions.
 */
public class ContentChangeEvent extends Event {
    public static final int ACTION_INSERT = 2;
    public static final int ACTION_DELETE = 3;

    private final int action;
    private final CharPosition changeStart;
    private final CharPosition changeEnd;

    public ContentChangeEvent(CodeEditor editor, int action, CharPosition changeStart,
            CharPosition changeEnd) {
        super(editor);
        this.action = action;
        this.changeStart = changeStart;
        this.changeEnd = changeEnd;
    }

    public int getAction() {
        return action;
    }

    public CharPosition getChangeStart() {
        return changeStart;
    }

    public CharPosition getChangeEnd() {
        return changeEnd;
    }
}
