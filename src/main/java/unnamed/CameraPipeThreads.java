/*
 * The camera pipe's threads: its executor and the flags saying which of its pools to create.
 */
package unnamed;

public final class CameraPipeThreads {
    public CameraPipeThreads(CameraPipeExecutor executor, int flags) {
    }
}
