/*
 * Stand-in for io.github.rosemoe.sora.event.SelectionChangeEvent (sora editor): the cursor or the
 * selected range moved.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

/**
 * Unlike sora's event, this stub records no cause for the change.
 */
public class SelectionChangeEvent extends Event {
    private final CharPosition left;
    private final CharPosition right;

    public SelectionChangeEvent(CodeEditor editor, CharPosition left, CharPosition right) {
        super(editor);
        this.left = left;
        this.right = right;
    }

    public CharPosition getLeft() {
        return left;
    }

    public CharPosition getRight() {
        return right;
    }

    public boolean isSelected() {
        return left.index != right.index;
    }
}
