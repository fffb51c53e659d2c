/*
 * Stand-in for io.github.rosemoe.sora.event.EditorFocusChangeEvent (sora editor): the editor
 * gained or lost focus.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public class EditorFocusChangeEvent extends Event {
    private final boolean gainFocus;

    public EditorFocusChangeEvent(CodeEditor editor, boolean gainFocus) {
        super(editor);
        this.gainFocus = gainFocus;
    }

    public boolean isGainFocus() {
        return gainFocus;
    }
}
