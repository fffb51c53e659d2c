/*
 * Relays focus changes from a view inside a SearchView to the listener stored in that SearchView's
 * queryFocusListener field, so the listener sees the SearchView as the source.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusForwarder implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchViewFocusForwarder(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        SearchView searchView = this.searchView;
        View.OnFocusChangeListener onFocusChangeListener = searchView.queryFocusListener;
        if (onFocusChangeListener != null) {
            // Passes the SearchView, not the child view that actually changed focus; when
            // queryFocusListener is null the change is dropped.
            onFocusChangeListener.onFocusChange(searchView, z);
        }
    }
}
