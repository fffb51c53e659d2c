/*
 * Stand-in for io.github.rosemoe.sora.widget.EditorStyleDelegate (sora editor): takes the styles
 * and diagnostics that a language analyser produces on its own thread and applies them to the
 * editor on the UI thread, through the app's TaskDispatcher (kind 23) and DispatchTask (default
 * kind), which call back b and e here.
 */
package io.github.rosemoe.sora.widget;

import io.github.rosemoe.sora.lang.analysis.StyleUpdateRange;
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer;
import io.github.rosemoe.sora.lang.styling.Styles;

import unnamed.DispatchTask;
import unnamed.TaskDispatcher;

public class EditorStyleDelegate {
    /** DispatchTask kinds from 29 on run the default branch, which applies diagnostics. */
    private static final int APPLY_DIAGNOSTICS = 29;

    private final CodeEditor editor;
    private volatile Styles pendingStyles;

    public EditorStyleDelegate(CodeEditor editor) {
        this.editor = editor;
    }

    /** Called from any thread: the styles are applied on the UI thread. */
    public void setStyles(Styles styles) {
        pendingStyles = styles;
        editor.postInLifecycle(new TaskDispatcher(this, 23));
    }

    /** Called from any thread: the diagnostics are applied on the UI thread. */
    public void setDiagnostics(DiagnosticsContainer diagnostics) {
        editor.postInLifecycle(new DispatchTask(APPLY_DIAGNOSTICS, editor, diagnostics));
    }

    /** Applies the styles set last, once. */
    public static void b(EditorStyleDelegate delegate) {
        Styles styles = delegate.pendingStyles;
        delegate.pendingStyles = null;
        if (styles != null) {
            delegate.editor.setStyles(styles);
        }
    }

    /** Applies new styles of which only range changed. */
    public static void c(CodeEditor editor, Styles styles, StyleUpdateRange range) {
        editor.updateStyles(styles, range);
    }

    /** Applies styles, then runs the follow-up action when there is one. */
    public static void d(Runnable then, CodeEditor editor, Styles styles) {
        editor.setStyles(styles);
        if (then != null) {
            then.run();
        }
    }

    public static void e(CodeEditor editor, DiagnosticsContainer diagnostics) {
        editor.setDiagnostics(diagnostics);
    }
}
