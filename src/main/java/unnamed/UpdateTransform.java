/*
 * Wraps a data transform before a data holder runs it; running it runs the wrapped transform on
 * the same receiver and continuation.
 */
package unnamed;

public final class UpdateTransform implements SuspendBlock {
    public final SuspendBlock transform;

    public UpdateTransform(SuspendBlock transform, Object completion, int kind) {
        this.transform = transform;
    }

    @Override
    public Object invoke(Object receiver, Object continuation) {
        return transform.invoke(receiver, continuation);
    }
}
