/*
 * Hosts a camera's state and the registry of its listeners.
 */
package unnamed;

public final class CameraStateHost {
    private final StateRegistry registry = new StateRegistry();

    public StateRegistry registry() {
        return registry;
    }
}
