/*
 * Runnable that passes a CodeEditor and a task to one of two static CodeEditor methods when run:
 * kind 0 calls CodeEditor.runPosted, every other kind calls CodeEditor.runDelayed.
 */
package unnamed;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class EditorRunnable implements Runnable {

    public final int kind;
    public final CodeEditor editor;
    public final Runnable runnable;

    public EditorRunnable(CodeEditor codeEditor, Runnable task, int kind) {
        this.kind = kind;
        this.editor = codeEditor;
        this.runnable = task;
    }

    @Override
    public final void run() {
        Runnable task = this.runnable;
        CodeEditor codeEditor = this.editor;
        switch (this.kind) {
            case 0: {
                CodeEditor.runPosted(codeEditor, task);
                return;
            }
            default: 
        }
        CodeEditor.runDelayed(codeEditor, task);
    }
}
