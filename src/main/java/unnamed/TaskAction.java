/*
 * An action identified by kind, handed to a component that runs it when its state changes.
 */
package unnamed;

public final class TaskAction {
    public TaskAction(int kind) {
    }
}
