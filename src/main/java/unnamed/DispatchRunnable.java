/*
 * Runnable whose action is picked by id. Most ids move a finished future's outcome elsewhere: to a
 * ResultCallback, to a TransformFuture's completer, or into a Deferred. Other ids apply a Typeface
 * to a TextHelper or pass a value to a ValueConsumer. payload and target are cast to whatever the
 * chosen branch expects, so the id and the argument types must agree at construction.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    public final int id;

    public final Object payload;
    public final Object target;

    /**
     * Fixes id 2: target is the future to complete and payload is the input future whose outcome
     * it copies.
     */
    public DispatchRunnable(TransformFuture future, ListenableFuture other) {
        this.id = 2;
        this.target = future;
        this.payload = other;
    }

    @Override
    public final void run() {
        switch (id) {
            // ExecutionException is unwrapped so onFailure gets the underlying cause; any other
            // Throwable from getDone is passed on unchanged.
            case 0: {
                ResultCallback callback = (ResultCallback) this.target;
                Future future = (Future) this.payload;
                Object value;
                try {
                    value = AppContextUtils.getDone(future);
                } catch (ExecutionException e) {
                    callback.onError(e.getCause());
                    return;
                } catch (Throwable th) {
                    callback.onError(th);
                    return;
                }
                callback.onSuccess(value);
                return;
            }
            case 1: {
                // Payload is held weakly, so a collected TextHelper is skipped; the typeface is
                // applied only while awaitingTypeface is still true.
                TextHelper helper = (TextHelper) ((WeakReference) this.payload).get();
                if (helper != null) {
                    Typeface typeface = (Typeface) this.target;
                    if (helper.awaitingTypeface) {
                        helper.view.setTypeface(typeface);
                        helper.typeface = typeface;
                    }
                }
                return;
            }
            case 2:
                // Copies the input's outcome: a value goes to completer.set, cancellation cancels
                // the target without interrupting, and a failure's cause goes to setException. A
                // null completer drops the outcome. inputFuture is cleared in every case.
                try {
                    TransformFuture future = (TransformFuture) this.target;
                    Object v = CacheDb.getResult((ListenableFuture) this.payload);
                    FutureCompleter completer = future.completer;
                    if (completer != null) {
                        completer.set(v);
                    }
                } catch (CancellationException unused) {
                    ((TransformFuture) this.target).cancel(false);
                } catch (ExecutionException e) {
                    TransformFuture future = (TransformFuture) this.target;
                    Throwable cause = e.getCause();
                    FutureCompleter completer = future.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((TransformFuture) this.target).inputFuture = null;
                }
                return;
            // Payload is the consumer and target is the value it receives.
            case 3:
                ((ValueConsumer) this.payload).accept(this.target);
                return;
            // Bridges a ListenableFuture into a Deferred: a cancelled future cancels it, a value
            // resumes it, and a failure resumes it with the cause wrapped in FailureWrapper.
            default: {
                ListenableFuture listenableFuture = (ListenableFuture) this.payload;
                if (listenableFuture.isCancelled()) {
                    ((Deferred) this.target).cancel(null);
                    return;
                }
                Deferred deferred = (Deferred) this.target;
                try {
                    deferred.resumeWith(FutureBase.awaitValue(listenableFuture));
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // A failure without a cause cannot be wrapped, so a MissingCauseException is
                    // passed through PluginHelpers.trimStackTrace and thrown.
                    if (cause == null) {
                        MissingCauseException exception = new MissingCauseException();
                        PluginHelpers.trimStackTrace(exception, PluginHelpers.class.getName());
                        throw exception;
                    }
                    deferred.resumeWith(new FailureWrapper(cause));
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (id) {
            case 0:
                // For id 0 the text comes from a ScopeTracker named after this class, with one
                // LinkNode holding the callback appended at its tail.
                ScopeTracker tracker = new ScopeTracker(DispatchRunnable.class.getSimpleName());
                ResultCallback callback = (ResultCallback) this.target;
                LinkNode node = new LinkNode(6, false);
                ((LinkNode) tracker.tail).next = node;
                tracker.tail = node;
                node.value = callback;
                return tracker.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Argument order is payload then target, the reverse of the two-argument constructor, which
     * takes the target first.
     */
    public DispatchRunnable(int id, Object payload, Object target) {
        this.id = id;
        this.payload = payload;
        this.target = target;
    }
}
