/*
 * Stand-in for io.github.rosemoe.sora.event.EditorFormatEvent (sora editor): a formatting pass of
 * the editor's text ended, successfully or not.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public class EditorFormatEvent extends Event {
    private final boolean success;

    public EditorFormatEvent(CodeEditor editor, boolean success) {
        super(editor);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
