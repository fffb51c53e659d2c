/*
 * The thread factory of the command pool (kind 0), under the name that its callers use:
 * WorkerThreadFactory names and numbers the daemon threads.
 */
package unnamed;

public final class CommandThreadFactory extends WorkerThreadFactory {
    public CommandThreadFactory(int kind) {
        super(kind);
    }
}
