/*
 * Extends the editor's text action popup with a delete button placed just before the cut button.
 * The constructor finds the button row inside the panel_hv scroll container, clones the cut
 * button's size and background, and wires clicks back to this window. Each time the window is
 * shown, displayWindow hides or shows the button depending on the selection. onClick handles the
 * delete button itself and passes any other view to the base window. Every override tolerates
 * deleteButton being null, which happens when the expected layout is not found.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import io.github.rosemoe.sora.R;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;

public final class DeleteActionWindow extends EditorTextActionWindow {
    public ImageButton deleteButton;

    public DeleteActionWindow(CodeEditor codeEditor) {
        super(codeEditor);
        // The button row is taken as the first child of the panel_hv view, and only when both are
        // ViewGroups.
        View scrollView = getView().findViewById(R.id.panel_hv);
        ViewGroup buttonRow = null;
        ViewGroup scrollGroup = scrollView instanceof ViewGroup ? (ViewGroup) scrollView : null;
        View childAt = scrollGroup != null ? scrollGroup.getChildAt(0) : null;
        if (childAt instanceof ViewGroup) {
            buttonRow = (ViewGroup) childAt;
        }
        View cutButton = getView().findViewById(R.id.panel_btn_cut);
        // If the row or the cut button is missing, the constructor stops here and deleteButton
        // stays null, so no delete button exists.
        if (buttonRow == null || cutButton == null) {
            return;
        }
        Context context = buttonRow.getContext();
        ImageButton imageButton = new ImageButton(context);
        // Copying the cut button's layout params gives the new button the same size and weights in
        // the row.
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(cutButton.getLayoutParams()));
        imageButton.setImageResource(com.zallabex.lxbox.R.drawable.lx_editor_delete_20);
        TypedValue typedValue = new TypedValue();
        // The ripple background is applied only when the theme resolves the attribute; otherwise
        // the button keeps its default background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
            imageButton.setBackgroundResource(typedValue.resourceId);
        }
        imageButton.setContentDescription("Delete");
        // setTooltipText exists only from API 26, so older devices get the content description
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imageButton.setTooltipText("Delete");
        }
        imageButton.setOnClickListener(this);
        // Inserting at the cut button's index places delete immediately before cut and shifts cut
        // one slot to the right.
        buttonRow.addView(imageButton, buttonRow.indexOfChild(cutButton));
        this.deleteButton = imageButton;
        // The button is tinted as soon as it exists; any earlier call to applyColorScheme returned
        // early at the null check.
        applyColorScheme();
    }

    @Override
    public final void applyColorScheme() {
        super.applyColorScheme();
        ImageButton imageButton = this.deleteButton;
        if (imageButton == null) {
            return;
        }

        applyColorFilter(imageButton, getEditor().getColorScheme().getColor(66));
    }

    @Override
    public final void displayWindow() {
        View view = this.deleteButton;
        if (view != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so the button takes up no space unless there
            // is a selection in an editable editor.
            view.setVisibility((getEditor().getCursor().isSelected() && getEditor().isEditable()) ? 0 : 8);
        }
        super.displayWindow();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (view != this.deleteButton) {
            super.onClick(view);
            return;
        }
        // The state is checked again at click time, because it may have changed since the window
        // was shown.
        if (getEditor().getCursor().isSelected() && getEditor().isEditable()) {
            getEditor().deleteText();
            getEditor().notifyIMEExternalCursorChange();
        }
        // The window is dismissed even when nothing was deleted.
        dismiss();
    }
}
