/*
 * Accessibility delegate that writes one fixed class name, given at construction, into every node
 * it populates.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class SetClassNameAction extends NodeInfoDelegate {
    public final String className;

    public SetClassNameAction(String className) {
        this.className = className;
    }

    @Override
    public final void populateNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, NodeInfoWrapper nodeInfoWrapper) {
        accessibilityNodeInfo.setClassName(this.className);
    }
}
