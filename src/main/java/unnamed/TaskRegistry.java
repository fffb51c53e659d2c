/*
 * Named tasks: register keeps a task under a name (replacing an earlier one), run runs it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class TaskRegistry {
    public final ConcurrentHashMap<String, BoxTask> tasks = new ConcurrentHashMap<>();

    public final void register(String name, BoxTask task) {
        tasks.put(name, task);
    }

    /** Runs the task of name; false when none is registered. */
    public final boolean run(String name) {
        BoxTask task = tasks.get(name);
        if (task == null) {
            return false;
        }
        task.startConnectionTest();
        return true;
    }
}
