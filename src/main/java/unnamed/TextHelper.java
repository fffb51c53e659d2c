/*
 * Applies a font that loads later to its text view, unless the view stopped waiting for it.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TextHelper {
    public final TextView view;
    public volatile boolean awaitingTypeface = true;
    public volatile Typeface typeface;

    public TextHelper(TextView view) {
        this.view = view;
    }
}
