/*
 * Combines a list of ListenableFutures into one future whose result lists their results in input
 * order. A delegate built by FutureUtils.createFuture holds the outcome. Per-input FutureListener
 * callbacks run on the given executor and share the results list, the remaining counter and the
 * allMustSucceed flag. Listener registration, cancellation and completion queries all forward to
 * the delegate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CombinedFuture implements ListenableFuture {
    public Completer completer;
    public ArrayList futures;
    public ArrayList results;
    public final boolean allMustSucceed;
    public final AtomicInteger remaining;
    public final ListenableFuture delegate;

    public CombinedFuture(ArrayList futures, boolean allMustSucceed, TaskExecutor executor) {
        this.futures = futures;
        this.results = new ArrayList(futures.size());
        this.allMustSucceed = allMustSucceed;
        // Counts the inputs that have not yet finished, starting at the number of inputs.
        this.remaining = new AtomicInteger(futures.size());
        this.delegate = FutureUtils.createFuture(new NetworkCapabilitiesMapper(this, 24));
        Runnable listener = new CompletionTask(this, 2);
        this.delegate.addListener(listener, ContinuationUtils.directExecutor());
        // With no inputs, nothing would ever complete the delegate, so it is completed at once
        // with an empty list.
        if (this.futures.isEmpty()) {
            List<Object> emptyList = new ArrayList<>(this.results);
            completer.set(emptyList);
        } else {
            // results starts empty, with only its capacity reserved. This loop fills it with one
            // null per input so that each index handed to a FutureListener has a slot.
            for (int i = 0; i < this.futures.size(); ++i) {
                this.results.add(null);
            }

            for (int i = 0; i < this.futures.size(); ++i) {
                final ListenableFuture future = (ListenableFuture) this.futures.get(i);
                future.addListener(new FutureListener(this, i, future), executor);
            }
        }
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        this.delegate.addListener(listener, executor);
    }

    /**
     * Cancels every input future, then the combined result.
     */
    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Read into a local once, so the null check and the loop see the same list.
        ArrayList currFutures = this.futures;
        if (currFutures != null) {
            for (Object item : currFutures) {
                ListenableFuture future = (ListenableFuture) item;
                future.cancel(mayInterruptIfRunning);
            }
        }

        return this.delegate.cancel(mayInterruptIfRunning);
    }

    /**
     * Waits for the input futures before returning the combined result.
     */
    @Override
    public final Object get() {
        try {
            ArrayList currFutures = this.futures;
            Future currFuture = this.delegate;
            // Before blocking on the combined result, waits on each input in order. This is
            // skipped when the delegate is already done.
            if (currFutures != null && !currFuture.isDone()) {
                Iterator itr = currFutures.iterator();
                futureChain:
                while (itr.hasNext()) {
                    Future<?> itemFuture = (ListenableFuture) itr.next();
                    while (!itemFuture.isDone()) {
                        try {
                            // An Error or an interrupt is rethrown at once. Any other failure
                            // stops the wait on all remaining inputs when allMustSucceed is set;
                            // otherwise the failed input, now done, is passed over and the next
                            // one is waited on.
                            itemFuture.get();
                        } catch (Error error) {
                            throw error;
                        } catch (InterruptedException interrupted) {
                            throw interrupted;
                        } catch (Throwable failure) {
                            if (this.allMustSucceed) {
                                break futureChain;
                            }
                        }
                    }
                }
            }

            return (List) currFuture.get();
        } catch (Throwable thrown) {
            // Checked exceptions from either wait escape unwrapped through sneakyThrow, even
            // though get declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.delegate.isDone();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timed form waits only on the delegate, never on the inputs one by one.
        return (List) this.delegate.get(timeout, unit);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
