/*
 * Stand-in for androidx.appcompat.widget.SearchView (served only as an AAR), a real LinearLayout
 * built from platform widgets: the query field, the close button, the submit (go) button and the
 * voice button. Its text watcher (TextChangeListener kind 0) and focus relay
 * (SearchViewFocusForwarder) are the app's own classes, wired to the query field here as the
 * library does; they reach the fields and the button updates below.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.SearchViewFocusForwarder;
import unnamed.TextChangeListener;

public class SearchView extends LinearLayout {
    /** The query field. */
    public final EditText queryField;
    /** The submit (go) button. */
    public final ImageView goButton;
    /** The voice search button. */
    public final ImageView voiceButton;
    private final ImageView closeButton;

    /** The query as the user last typed it. */
    public CharSequence userQuery;
    /** Whether voice search is offered. */
    public boolean voiceButtonEnabled;
    /** Whether the view is collapsed to its icon. */
    public boolean iconified;
    /** Told when the query field gains or loses focus, with this view as the source. */
    public View.OnFocusChangeListener queryFocusListener;

    private boolean submitButtonEnabled;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        addView(queryField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = addButton(context, android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(v -> queryField.setText(""));
        goButton = addButton(context, android.R.drawable.ic_menu_send);
        voiceButton = addButton(context, android.R.drawable.ic_btn_speak_now);
        queryField.addTextChangedListener(new TextChangeListener(this, 0));
        queryField.setOnFocusChangeListener(new SearchViewFocusForwarder(this));
        updateSubmitButton(false);
        voiceButton.setVisibility(GONE);
        updateCloseButton();
        updateViewsVisibility();
    }

    private ImageView addButton(Context context, int icon) {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButtonEnabled = enabled;
        updateSubmitButton(!android.text.TextUtils.isEmpty(queryField.getText()));
        updateViewsVisibility();
    }

    /** Shows the submit button while it is enabled, expanded and there is a query to submit. */
    public void updateSubmitButton(boolean hasText) {
        goButton.setVisibility(submitButtonEnabled && !iconified && hasText ? VISIBLE : GONE);
    }

    /** Shows the close button while there is text to clear. */
    public void updateCloseButton() {
        boolean hasText = !android.text.TextUtils.isEmpty(queryField.getText());
        closeButton.setVisibility(hasText ? VISIBLE : GONE);
    }

    /** Shows queryField and the buttons only while expanded. */
    public void updateViewsVisibility() {
        queryField.setVisibility(iconified ? GONE : VISIBLE);
    }
}
