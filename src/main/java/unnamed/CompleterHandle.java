/*
 * The future handed out for a FutureCompleter: it wraps the delegate future that the completer
 * sets, and keeps the completer only weakly, so a completer nobody holds any more can be collected
 * (its finalize then fails this future). Cancelling the handle cancels the delegate and tells the
 * completer, whose fallback future then completes.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CompleterHandle implements Future {
    public final WeakReference completer;
    public final CompleterFuture delegate;

    public CompleterHandle(FutureCompleter completer) {
        this.completer = new WeakReference(completer);
        this.delegate = new CompleterFuture(this);
    }

    /** Fails the delegate with th; false when it was already complete. */
    public boolean fail(Throwable th) {
        return delegate.setException(th);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        FutureCompleter c = (FutureCompleter) completer.get();
        boolean cancelled = delegate.cancel(mayInterruptIfRunning);
        if (cancelled && c != null) {
            // The completer's work is told through its fallback future; its references are
            // dropped so it no longer fails this future when collected.
            c.tag = null;
            c.pendingFuture = null;
            SetOnceFuture fallback = c.fallback;
            c.fallback = null;
            if (fallback != null) {
                fallback.set(null);
            }
        }
        return cancelled;
    }

    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
