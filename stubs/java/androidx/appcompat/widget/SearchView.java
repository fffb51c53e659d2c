/*
 * Stand-in for androidx.appcompat.widget.SearchView (served only as an AAR), a real LinearLayout
 * built from platform widgets: the query field x, the close button, the submit (go) button C and
 * the voice button E. Its text watcher (TextChangeListener kind 0) and focus relay
 * (SearchViewFocusForwarder) are the app's own classes, wired to x here as the library does. The
 * names of the fields and methods that those classes reach are the ones they use: g0 the user's
 * query, f0 voice search enabled, V iconified, S the query focus listener, p/l/o the button
 * updates.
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
    public final EditText x;
    /** The submit (go) button. */
    public final ImageView C;
    /** The voice search button. */
    public final ImageView E;
    private final ImageView closeButton;

    /** The query as the user last typed it. */
    public CharSequence g0;
    /** Whether voice search is offered. */
    public boolean f0;
    /** Whether the view is collapsed to its icon. */
    public boolean V;
    /** Told when the query field gains or loses focus, with this view as the source. */
    public View.OnFocusChangeListener S;

    private boolean submitButtonEnabled;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        x = new EditText(context);
        x.setSingleLine(true);
        addView(x, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = addButton(context, android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(v -> x.setText(""));
        C = addButton(context, android.R.drawable.ic_menu_send);
        E = addButton(context, android.R.drawable.ic_btn_speak_now);
        x.addTextChangedListener(new TextChangeListener(this, 0));
        x.setOnFocusChangeListener(new SearchViewFocusForwarder(this));
        p(false);
        E.setVisibility(GONE);
        l();
        o();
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
        p(!android.text.TextUtils.isEmpty(x.getText()));
        o();
    }

    /** Shows the submit button while it is enabled, expanded and there is a query to submit. */
    public void p(boolean hasText) {
        C.setVisibility(submitButtonEnabled && !V && hasText ? VISIBLE : GONE);
    }

    /** Shows the close button while there is text to clear. */
    public void l() {
        boolean hasText = !android.text.TextUtils.isEmpty(x.getText());
        closeButton.setVisibility(hasText ? VISIBLE : GONE);
    }

    /** Shows x and the buttons only while expanded. */
    public void o() {
        x.setVisibility(V ? GONE : VISIBLE);
    }
}
