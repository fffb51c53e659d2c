/*
 * Forwards editor events to SnippetController. Kind 0 passes selection changes to
 * SnippetController.onSelectionChange, and any other kind passes content changes to
 * SnippetController.onContentChange, each along with the Unsubscribe handle.
 */
package unnamed;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.SelectionChangeEvent;
import io.github.rosemoe.sora.event.Unsubscribe;
import io.github.rosemoe.sora.widget.snippet.SnippetController;

public final class SnippetListener implements EventReceiver {
    public final SnippetController controller;
    public final int kind;

    public SnippetListener(SnippetController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onReceive(Event event, Unsubscribe unsubscribe) {
        if (this.kind == 0) {
            // The cast assumes the receiver is subscribed to the event type that matches its kind.
            // A mismatch throws ClassCastException.
            SnippetController.onSelectionChange(this.controller, (SelectionChangeEvent) event, unsubscribe);
        } else {
            SnippetController.onContentChange(this.controller, (ContentChangeEvent) event, unsubscribe);
        }
    }
}
