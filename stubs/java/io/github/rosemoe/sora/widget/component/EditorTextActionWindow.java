/*
 * Stand-in for io.github.rosemoe.sora.widget.component.EditorTextActionWindow (sora editor): the
 * popup of text actions (select all, cut, copy, paste) over a selection. A selection change
 * schedules the app's TaskDispatcher (kind 24), which calls displayWindow.
 */
package io.github.rosemoe.sora.widget.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import io.github.rosemoe.sora.event.SelectionChangeEvent;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

import unnamed.TaskDispatcher;

public class EditorTextActionWindow {
    private static final long SHOW_DELAY_MS = 200;

    private final CodeEditor editor;
    private final LinearLayout panel;
    private final PopupWindow window;
    private final TaskDispatcher showTask = new TaskDispatcher(this, 24);

    public EditorTextActionWindow(CodeEditor editor) {
        this.editor = editor;
        Context context = editor.getContext();
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        addAction(context, android.R.string.selectAll, v -> editor.selectAll());
        addAction(context, android.R.string.cut, v -> {
            copySelection();
            editor.deleteText();
        });
        addAction(context, android.R.string.copy, v -> copySelection());
        addAction(context, android.R.string.paste, v -> paste());
        window = new PopupWindow(panel, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.subscribeEvent(SelectionChangeEvent.class, (event, unsubscribe) -> {
            editor.removeCallbacks(showTask);
            if (event.isSelected()) editor.postDelayed(showTask, SHOW_DELAY_MS);
            else dismiss();
        });
    }

    private void addAction(Context context, int label, View.OnClickListener action) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(v -> {
            action.onClick(v);
            dismiss();
        });
        panel.addView(button);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) editor.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void copySelection() {
        ClipboardManager clipboard = clipboard();
        if (clipboard != null && editor.isTextSelected()) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, editor.getSelectedText()));
        }
    }

    private void paste() {
        ClipboardManager clipboard = clipboard();
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            editor.insertText(clip.getItemAt(0).coerceToText(editor.getContext()));
        }
    }

    public void dismiss() {
        if (window.isShowing()) window.dismiss();
    }

    /** Shows the actions above the start of the selection, while there is one. */
    public void displayWindow() {
        if (!editor.isTextSelected() || !editor.isAttachedToWindow()) {
            dismiss();
            return;
        }
        CharPosition left = editor.getSelectionLeft();
        int[] origin = new int[2];
        editor.getLocationInWindow(origin);
        panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = origin[0] + (int) editor.getCharOffsetX(left.line, left.column);
        int y = origin[1] + (int) editor.getCharOffsetY(left.line) - panel.getMeasuredHeight();
        if (window.isShowing()) window.update(x, Math.max(0, y), -1, -1);
        else window.showAtLocation(editor, Gravity.NO_GRAVITY, x, Math.max(0, y));
    }
}
