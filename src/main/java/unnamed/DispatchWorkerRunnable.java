/*
 * A Runnable whose action is chosen by kind. Kind 0 delivers a completed future's outcome to a
 * callback. Kind 1 hands a Typeface to a request's callback. Kind 2 is a serial dispatcher's
 * worker loop. Any other kind resumes a Deferred. In kind 2, payload is changed on every pass and
 * holds the task to run next.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class DispatchWorkerRunnable implements Runnable {
    public final int kind;
    public final Object holder;
    public Object payload;

    public DispatchWorkerRunnable(SerialDispatcher dispatcher, Runnable task) {
        this.kind = 2;
        this.holder = dispatcher;
        this.payload = task;
    }

    /**
     * The second argument becomes payload and the third becomes holder, the reverse of the field
     * order.
     */
    public DispatchWorkerRunnable(int kind, Object payload, Object holder) {
        this.kind = kind;
        this.payload = payload;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Object value;
        switch (this.kind) {
            case 0:
                ResultCallback2 resultCallback2 = (ResultCallback2) this.holder;
                try {
                    Future future = (Future) this.payload;
                    value = CacheDb.getDone(future);
                } catch (ExecutionException e) {
                    // An ExecutionException is unwrapped to its cause when it has one, so the
                    // callback sees the task's own failure.
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        resultCallback2.onError2(e);
                        return;
                    } else {
                        resultCallback2.onError2(cause);
                        return;
                    }
                } catch (RuntimeException e) {
                    resultCallback2.onError2(e);
                    return;
                } catch (Error e) {
                    resultCallback2.onError2(e);
                    return;
                }
                // onSuccess is called outside the try block, so an exception thrown from onSuccess
                // is not routed to onError2.
                resultCallback2.onSuccess(value);
                return;
            case 1:
                TypefaceRequest request = (TypefaceRequest) this.payload;
                ((TypefaceCallback) request.callback).onTypeface((Typeface) this.holder);
                return;
            case 2:
                try {
                    int i = 0;
                    while (true) {
                        try {
                            ((Runnable) this.payload).run();
                        } catch (Throwable e) {
                            // A failing task is handed to the coroutine exception handler, and the
                            // loop continues with the next queued task.
                            SharedUtils.handleCoroutineException(NoElementContext.EMPTY, e);
                        }
                        Runnable next = ((SerialDispatcher) this.holder).pollTask();
                        if (next == null) {
                            return;
                        }
                        this.payload = next;
                        i++;
                        // Yield the thread after a batch of tasks if the parent needs to dispatch.
                        if (i >= 16) {
                            SerialDispatcher dispatcher = (SerialDispatcher) this.holder;
                            if (CapabilityUtil.needsDispatch(dispatcher.parent, dispatcher)) {
                                SerialDispatcher dispatcher2 = (SerialDispatcher) this.holder;
                                CapabilityUtil.dispatch(dispatcher2.parent, dispatcher2, this);
                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    SerialDispatcher dispatcher3 = (SerialDispatcher) this.holder;
                    synchronized (dispatcher3.workerLock) {
                        // Only a throwable that escapes the loop itself, such as one from polling
                        // or dispatching, lowers the running-worker count, under workerLock,
                        // before it is rethrown.
                        SerialDispatcher.RUNNING_WORKERS.decrementAndGet(dispatcher3);
                    }
                    throw e;
                }
            default:
                ((Deferred) this.holder).handle((ResumeToken) this.payload);
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return super.toString();
            case 2:
            default:
                return super.toString();
            case 0:
                // Only kind 0 adds its callback to the description.
                return DispatchWorkerRunnable.class.getSimpleName() + "," + ((ResultCallback2 ) this.holder);
        }
    }
}
