/*
 * Callback contract with two hooks, one for disposal and one for release.
 */
package unnamed;

public interface ViewLifecycleListener {
    void onDispose();

    void onRelease();
}
