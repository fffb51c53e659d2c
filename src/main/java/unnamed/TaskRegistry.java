/*
 * Named tasks: register keeps a task under a name (replacing an earlier one).
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class TaskRegistry {
    public final ConcurrentHashMap<String, BoxTask> tasks = new ConcurrentHashMap<>();

    public final void register(String name, BoxTask task) {
        tasks.put(name, task);
    }
}
