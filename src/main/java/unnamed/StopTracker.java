/*
 * Tracks whether its owner was stopped, telling its listeners when that changes.
 */
package unnamed;

public final class StopTracker extends ChangeNotifier {
    public volatile boolean stopped;
}
