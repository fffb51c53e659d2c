/*
 * Tracks whether its owner was destroyed, telling its listeners when that changes.
 */
package unnamed;

public final class DestroyTracker extends ChangeNotifier {
    public volatile boolean destroyed;
}
