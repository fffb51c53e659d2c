/*
 * Adapts TextWatcher callbacks to one of two targets chosen by kind. Kind 0 treats the target as a
 * SearchView and refreshes it on every text change. Any other kind treats it as a
 * TaildropClipActivity and refreshes the clipboard after edits. Callbacks a kind does not use
 * return at once.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import com.zallabex.lxbox.vpn.TaildropClipActivity;

public final class TextChangeListener implements TextWatcher {
    public final int kind;
    public final KeyEvent.Callback target;

    public TextChangeListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void onEditableChanged(Editable editable) {
    }

    private final void onTextBefore(CharSequence charSequence, int start, int count, int after) {
    }

    private final void onTextChangedAt(CharSequence charSequence, int start, int before, int count) {
    }

    private final void onTextReplaced(CharSequence charSequence, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                return;
            default:
                TaildropClipActivity taildropClipActivity = (TaildropClipActivity) this.target;
                // The refresh runs only while a clip is pending; edits with no pending clip are
                // ignored.
                if (taildropClipActivity.pendingClip != null) {
                    taildropClipActivity.refreshClipboard();
                    return;
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                SearchView searchView = (SearchView) this.target;
                // The text is read back through queryField rather than taken from the
                // charSequence argument, then stored in userQuery before the updates below.
                CharSequence text = searchView.queryField.getText();
                searchView.userQuery = text;
                // Whether that text is empty drives both the argument to updateSubmitButton and
                // the visibility chosen below.
                boolean isEmpty = TextUtils.isEmpty(text);
                searchView.updateSubmitButton(!isEmpty);
                // Visibility defaults to 8 (View.GONE). It becomes 0 (View.VISIBLE), with goButton
                // set to 8, only when voiceButtonEnabled is true, iconified is false and the text
                // is empty.
                int visibility = 8;
                if (searchView.voiceButtonEnabled && !searchView.iconified && isEmpty) {
                    searchView.goButton.setVisibility(8);
                    visibility = 0;
                }
                searchView.voiceButton.setVisibility(visibility);
                searchView.updateCloseButton();
                searchView.updateViewsVisibility();
                charSequence.toString();
                return;
            default:
                return;
        }
    }
}
