/*
 * Stand-in for io.github.rosemoe.sora.widget.component.Magnifier (sora editor): shows an enlarged
 * view of the editor text around a point, through the platform android.widget.Magnifier. show()
 * records the point and schedules the app's TaskDispatcher (kind 11), which calls updateDisplay.
 */
package io.github.rosemoe.sora.widget.component;

import io.github.rosemoe.sora.widget.CodeEditor;

import unnamed.TaskDispatcher;

public class Magnifier {
    private final CodeEditor editor;
    private final android.widget.Magnifier platform;
    private final TaskDispatcher updateTask = new TaskDispatcher(this, 11);
    private float x;
    private float y;
    private boolean showing;

    public Magnifier(CodeEditor editor) {
        this.editor = editor;
        this.platform = new android.widget.Magnifier.Builder(editor).build();
    }

    /** Magnifies around (x, y) of the editor, from the next frame on. */
    public void show(float x, float y) {
        this.x = x;
        this.y = y;
        showing = true;
        editor.removeCallbacks(updateTask);
        editor.post(updateTask);
    }

    public void dismiss() {
        showing = false;
        editor.removeCallbacks(updateTask);
        platform.dismiss();
    }

    /** Moves the platform magnifier to the recorded point, while showing. */
    public void updateDisplay() {
        if (!showing || !editor.isAttachedToWindow()) {
            return;
        }
        platform.show(x, y);
    }
}
