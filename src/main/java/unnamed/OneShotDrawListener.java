/*
 * Draw listener that runs its pending action on the first onDraw only, then posts a follow-up
 * TaskRunner that holds this listener.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotDrawListener implements ViewTreeObserver.OnDrawListener {
    public final View view;
    public TaskRunner pendingAction;

    public OneShotDrawListener(View view, TaskRunner action) {
        this.view = view;
        this.pendingAction = action;
    }

    @Override
    public final void onDraw() {
        TaskRunner action = this.pendingAction;
        if (action == null) {
            return;
        }
        action.run();
        // With pendingAction cleared, later onDraw calls return at the null check, so the action
        // never runs twice.
        this.pendingAction = null;
        // The follow-up is posted to the view's queue, so it runs after the current draw pass
        // rather than inside it.
        this.view.post(new TaskRunner(this, 8));
    }
}
