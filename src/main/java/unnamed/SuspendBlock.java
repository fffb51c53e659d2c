/*
 * A suspending block with a receiver: invoke runs it on receiver with the caller's continuation,
 * and returns its value or the suspension marker.
 */
package unnamed;

public interface SuspendBlock {
    Object invoke(Object receiver, Object continuation);
}
