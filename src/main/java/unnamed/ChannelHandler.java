/*
 * The handler behind a platform channel: delegate is the object that does the channel's work (the
 * views controller, a Scribe, sensitive-content or spell-check handler). For the platform-views
 * channel the methods below create, focus, touch, turn and dispose the views that the controller
 * keeps.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class ChannelHandler {
    public volatile Object delegate;

    private ViewsController controller() {
        return (ViewsController) delegate;
    }

    public void create(ViewCreationRequest request) {
        ViewsController controller = controller();
        if (controller.views.platformViews.get(request.viewId) != null) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + request.viewId);
        }
        Function1 factory = controller.factories.get(request.viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + request.viewType);
        }
        View view = (View) factory.invoke(request);
        view.setLayoutDirection(request.direction);
        controller.views.platformViews.put(request.viewId, view);
    }

    public void clearFocus(int viewId) {
        controller().view(viewId).clearFocus();
    }

    public void touch(ViewTouch touch) {
        View view = controller().view(touch.viewId);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(touch.downTime != null ? touch.downTime.longValue() : now,
                touch.eventTime != null ? touch.eventTime.longValue() : now,
                touch.action != null ? touch.action : MotionEvent.ACTION_CANCEL, 0f, 0f,
                touch.metaState != null ? touch.metaState : 0);
        try {
            view.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    public void setDirection(int viewId, int direction) {
        controller().view(viewId).setLayoutDirection(direction);
    }

    public void dispose(int viewId) {
        ViewsController controller = controller();
        controller.view(viewId);
        controller.views.platformViews.remove(viewId);
    }
}
