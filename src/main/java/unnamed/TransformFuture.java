/*
 * A future whose value comes from transforming another future's outcome: completer completes it,
 * and inputFuture is the future it waits on (cleared once that is done).
 */
package unnamed;

public final class TransformFuture extends AsyncResult {
    public volatile FutureCompleter completer;
    public volatile ListenableFuture inputFuture;

    public TransformFuture(CompleterHandle handle, FutureCompleter completer, ListenableFuture input) {
        super(handle);
        this.completer = completer;
        this.inputFuture = input;
    }
}
