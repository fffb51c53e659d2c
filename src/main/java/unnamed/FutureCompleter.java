/*
 * Completes a delegate future from outside through pendingFuture. set, setException and cancel
 * each mark completionAttempted. When the delegate accepts the outcome, they drop tag,
 * pendingFuture and fallback, so later calls return false or do nothing. finalize fails a
 * still-pending delegate and completes fallback if no completion was ever tried.
 */
package unnamed;

public final class FutureCompleter {
    public Object tag;
    public CompleterHandle pendingFuture;
    public boolean completionAttempted;
    public SetOnceFuture fallback;

    public final boolean set(Object result) {
        boolean completed = true;
        completionAttempted = true;
        CompleterHandle handle = this.pendingFuture;
        if (handle != null) {
            FutureBase future = handle.delegate;
            // Null is stored as FutureBase.NULL_VALUE. The compare-and-set from null succeeds only
            // while the future holds no value, so a second set returns false.
            Object value = result == null ? FutureBase.NULL_VALUE : result;
            if (FutureBase.ATOMIC_HELPER.casValue(future, null, value)) {
                FutureBase.complete(future);
            } else {
                completed = false;
            }
        } else {
            completed = false;
        }

        if (completed) {
            tag = null;
            pendingFuture = null;
            fallback = null;
        }

        return completed;
    }

    public final void cancel() {
        this.completionAttempted = true;
        CompleterHandle handle = this.pendingFuture;
        // cancel(true) asks for interruption; references are dropped only when the delegate
        // reports that the cancel took effect.
        if (handle != null && handle.delegate.cancel(true)) {
            this.tag = null;
            this.pendingFuture = null;
            this.fallback = null;
        }
    }

    public final boolean setException(Throwable error) {
        boolean completed = true;
        completionAttempted = true;
        CompleterHandle handle = this.pendingFuture;
        if (handle == null || !handle.delegate.setException(error)) {
            completed = false;
        }

        if (completed) {
            tag = null;
            pendingFuture = null;
            fallback = null;
        }

        return completed;
    }

    @Override
    public final void finalize() {
        CompleterHandle handle = this.pendingFuture;
        if (handle != null && !handle.delegate.isDone()) {
            // Runs at garbage collection: a delegate still pending is failed with a message naming
            // the tag.
            handle.fail(new CompleterException("The completer object was garbage collected - this future would otherwise never complete. The tag was: "
                    + this.tag, 1));
        }
        // Any earlier call to set, setException or cancel, even an unsuccessful one, stops
        // fallback from being completed.
        if (!completionAttempted) {
            SetOnceFuture future = fallback;
            if (future != null) {
                future.set(null);
            }
        }
    }
}
