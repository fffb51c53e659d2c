/*
 * Stand-in for io.github.rosemoe.sora.widget.EditorStyleDelegate (sora editor): applies styles
 * and diagnostics to the editor on the UI thread, where the app's TaskDispatcher (kind 23) and
 * DispatchTask (default kind) call back applyPendingStyles and applyDiagnostics here.
 */
package io.github.rosemoe.sora.widget;

import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer;
import io.github.rosemoe.sora.lang.styling.Styles;

public class EditorStyleDelegate {
    private final CodeEditor editor;
    private volatile Styles pendingStyles;

    public EditorStyleDelegate(CodeEditor editor) {
        this.editor = editor;
    }

    /** Applies the styles set last, once. */
    public static void applyPendingStyles(EditorStyleDelegate delegate) {
        Styles styles = delegate.pendingStyles;
        delegate.pendingStyles = null;
        if (styles != null) {
            delegate.editor.setStyles(styles);
        }
    }

    public static void applyDiagnostics(CodeEditor editor, DiagnosticsContainer diagnostics) {
        editor.setDiagnostics(diagnostics);
    }
}
