/*
 * Frame layout that forwards accessibility events from its children to the Flutter accessibility
 * bridge, naming hostView as the host; while the holder has no bridge, each event is refused by
 * returning false.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

public final class AccessibilityFrameLayout extends FrameLayout {
    public final BridgeHolder bridgeHolder;
    public final View hostView;

    public AccessibilityFrameLayout(Context context, BridgeHolder holder, HostView hostView) {
        super(context);
        this.bridgeHolder = holder;
        this.hostView = hostView;
    }

    @Override
    public final boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        io.flutter.view.a bridge = this.bridgeHolder.bridge;
        if (bridge == null) {
            return false;
        }
        return bridge.a(this.hostView, child, event);
    }
}
