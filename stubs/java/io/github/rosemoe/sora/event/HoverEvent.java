/*
 * Stand-in for io.github.rosemoe.sora.event.HoverEvent (sora editor): the pointer hovers over the
 * editor; carries the platform MotionEvent.
 */
package io.github.rosemoe.sora.event;

import android.view.MotionEvent;

import io.github.rosemoe.sora.widget.CodeEditor;

public class HoverEvent extends Event {
    private final MotionEvent causingEvent;

    public HoverEvent(CodeEditor editor, MotionEvent causingEvent) {
        super(editor);
        this.causingEvent = causingEvent;
    }

    public float getX() {
        return causingEvent.getX();
    }

    public float getY() {
        return causingEvent.getY();
    }

    /** Whether the pointer left the editor. */
    public boolean isExit() {
        return causingEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT;
    }
}
