/*
 * A switch that pauses an event stream: while enabled, paused stops emission; stateCell holds the
 * pause timing; registry holds the tasks it runs by name (e.g. "startStatus"); onChange is the
 * action for state changes.
 */
package unnamed;

public final class DefaultPauseEmitter {
    public volatile boolean enabled;
    public volatile boolean paused;
    public final StateCell stateCell = new StateCell();
    public final TaskRegistry registry = new TaskRegistry();

    public DefaultPauseEmitter(TaskAction onChange) {
    }
}
