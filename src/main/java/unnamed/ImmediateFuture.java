/*
 * A future that is complete from the start: kind 1 holds a failure, any other kind a value.
 */
package unnamed;

public final class ImmediateFuture extends AsyncResult {
    public ImmediateFuture(Object valueOrError, int kind) {
        super(completed(valueOrError, kind));
    }

    private static FutureBase completed(Object valueOrError, int kind) {
        SetOnceFuture future = new SetOnceFuture();
        if (kind == 1) {
            future.setException((Throwable) valueOrError);
        } else {
            future.set(valueOrError);
        }
        return future;
    }
}
