/*
 * Stand-in for io.github.rosemoe.sora.event.Event (sora editor): something that happened in a
 * CodeEditor, dispatched to the receivers subscribed to its class.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public abstract class Event {
    private final CodeEditor editor;

    public Event(CodeEditor editor) {
        this.editor = editor;
    }

    public CodeEditor getEditor() {
        return editor;
    }
}
