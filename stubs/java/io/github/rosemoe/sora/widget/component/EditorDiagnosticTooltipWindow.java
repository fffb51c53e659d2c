/*
 * Stand-in for io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow (sora
 * editor): a popup with the message of the diagnostic under the pointer. Hover events reach
 * onHover through the app's TaggedCallback; after a short rest of the pointer, the app's
 * TaskDispatcher (kind 21) runs showHovered, which shows or hides the popup.
 */
package io.github.rosemoe.sora.widget.component;

import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.github.rosemoe.sora.event.HoverEvent;
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

import unnamed.TaggedCallback;
import unnamed.TaskDispatcher;

public class EditorDiagnosticTooltipWindow {
    private static final long HOVER_DELAY_MS = 500;

    private final CodeEditor editor;
    private final TextView message;
    private final PopupWindow window;
    private DiagnosticsContainer.Diagnostic hovered;
    private DiagnosticsContainer.Diagnostic shown;

    public EditorDiagnosticTooltipWindow(CodeEditor editor) {
        this.editor = editor;
        message = new TextView(editor.getContext());
        int pad = (int) (8 * editor.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setBackgroundColor(0xFFFFFFE0);
        window = new PopupWindow(message, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TaskDispatcher showTask = new TaskDispatcher(this, 21);
        editor.subscribeEvent(HoverEvent.class, new TaggedCallback(0, this, showTask));
    }

    public void dismiss() {
        shown = null;
        if (window.isShowing()) window.dismiss();
    }

    /**
     * A hover event: notes the diagnostic under the pointer and (re)schedules showTask, so the
     * popup follows only once the pointer rests; leaving the editor hides it.
     */
    public static void onHover(EditorDiagnosticTooltipWindow tooltip, Runnable showTask, HoverEvent event) {
        CodeEditor editor = tooltip.editor;
        editor.removeCallbacks(showTask);
        DiagnosticsContainer diagnostics = editor.getDiagnostics();
        if (event.isExit() || diagnostics == null) {
            tooltip.hovered = null;
        } else {
            CharPosition pos = editor.getPointPosition(event.getX(), event.getY());
            tooltip.hovered = diagnostics.query(pos.index);
        }
        if (tooltip.hovered != tooltip.shown) {
            editor.postDelayed(showTask, HOVER_DELAY_MS);
        }
    }

    /** Shows the hovered diagnostic's message next to it, or hides the popup when none is. */
    public static void showHovered(EditorDiagnosticTooltipWindow tooltip) {
        DiagnosticsContainer.Diagnostic diagnostic = tooltip.hovered;
        CodeEditor editor = tooltip.editor;
        if (diagnostic == null || !editor.isAttachedToWindow()) {
            tooltip.dismiss();
            return;
        }
        tooltip.shown = diagnostic;
        tooltip.message.setText(diagnostic.message);
        CharPosition start = editor.getCharPosition(diagnostic.startIndex);
        int[] origin = new int[2];
        editor.getLocationInWindow(origin);
        int x = origin[0] + (int) editor.getCharOffsetX(start.line, start.column);
        int y = origin[1] + (int) (editor.getCharOffsetY(start.line) + editor.getRowHeight());
        if (tooltip.window.isShowing()) tooltip.window.update(x, y, -1, -1);
        else tooltip.window.showAtLocation(editor, Gravity.NO_GRAVITY, x, y);
    }
}
