/*
 * A future result that listeners can wait on: wraps a future and runs each listener on its
 * executor once the future is done (at once when it already is).
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AsyncResult implements ListenableFuture {
    public final Future delegate;

    public AsyncResult(Future delegate) {
        this.delegate = delegate;
    }

    /** Runs listener on executor when the future is done. */
    @Override
    public void addListener(Runnable listener, Executor executor) {
        if (delegate instanceof FutureBase) {
            ((FutureBase) delegate).addListener(listener, executor);
        } else if (delegate instanceof CompleterHandle) {
            ((CompleterHandle) delegate).addListener(listener, executor);
        } else if (delegate instanceof AsyncResult) {
            ((AsyncResult) delegate).addListener(listener, executor);
        } else {
            executor.execute(() -> {
                try {
                    delegate.get();
                } catch (Throwable ignored) {
                }
                listener.run();
            });
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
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
}
