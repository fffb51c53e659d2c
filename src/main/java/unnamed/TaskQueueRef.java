/*
 * Names a background queue on which a channel's handler runs instead of the main thread.
 */
package unnamed;

public interface TaskQueueRef {
}
