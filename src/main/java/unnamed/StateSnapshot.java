/*
 * One tunnel snapshot as the UI process keeps it: the map that :bg sent.
 */
package unnamed;

public final class StateSnapshot {
    public final Object data;

    public StateSnapshot(Object data) {
        this.data = data;
    }
}
