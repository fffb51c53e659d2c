/*
 * A future that is completed from outside, once: its value slot moves from null to a result (a
 * value, NULL_VALUE for a null result, a Failure or a Cancellation) through ATOMIC_HELPER's
 * compare-and-set, and complete() then wakes the waiters and runs the listeners. Subclasses may
 * describe a pending state through pendingToString(), which toString shows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class FutureBase implements Future {
    /** Stands for a null result, so an unset slot (null) stays distinct from it. */
    public static final Object NULL_VALUE = new Object();

    /** Compare-and-set on the value slot of a future. */
    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<FutureBase, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(FutureBase.class, Object.class, "value");

        public boolean casValue(FutureBase future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    /** A failed outcome. */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** A cancelled outcome. */
    public static final class Cancellation {
        public Cancellation(boolean wasInterrupted) {
        }
    }

    public volatile Object value;
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean listenersRun;

    /** Wakes every waiter of future and runs its listeners, each once. */
    public static void complete(FutureBase future) {
        List<Object[]> toRun;
        synchronized (future) {
            future.notifyAll();
            future.listenersRun = true;
            toRun = new ArrayList<>(future.listeners);
            future.listeners.clear();
        }
        for (Object[] l : toRun) {
            runListener((Runnable) l[0], (Executor) l[1]);
        }
    }

    private static void runListener(Runnable r, Executor e) {
        try {
            e.execute(r);
        } catch (RuntimeException ex) {
            // A rejecting executor must not stop the other listeners.
        }
    }

    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!listenersRun) {
                listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        runListener(listener, executor);
    }

    public boolean set(Object result) {
        if (ATOMIC_HELPER.casValue(this, null, result == null ? NULL_VALUE : result)) {
            complete(this);
            return true;
        }
        return false;
    }

    public boolean setException(Throwable th) {
        if (ATOMIC_HELPER.casValue(this, null, new Failure(th))) {
            complete(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (ATOMIC_HELPER.casValue(this, null, new Cancellation(mayInterruptIfRunning))) {
            complete(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCancelled() {
        return value instanceof Cancellation;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (value == null) {
                wait();
            }
        }
        return report(value);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException("Waited " + timeout + " " + unit.toString().toLowerCase() + " for " + this);
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return report(value);
    }

    private static Object report(Object v) throws ExecutionException {
        if (v instanceof Cancellation) {
            throw new CancellationException("Task was cancelled.");
        }
        if (v instanceof Failure) {
            throw new ExecutionException(((Failure) v).exception);
        }
        return v == NULL_VALUE ? null : v;
    }

    /** Extra text for a pending future's toString; null for none. */
    public String pendingToString() {
        return null;
    }

    @Override
    public String toString() {
        Object v = value;
        String state;
        if (v == null) {
            String pending = pendingToString();
            state = pending != null ? "PENDING, info=[" + pending + "]" : "PENDING";
        } else if (v instanceof Cancellation) {
            state = "CANCELLED";
        } else if (v instanceof Failure) {
            state = "FAILURE, cause=[" + ((Failure) v).exception + "]";
        } else {
            state = "SUCCESS, result=[" + (v == NULL_VALUE ? null : v) + "]";
        }
        return super.toString() + "[status=" + state + "]";
    }
    /** The value of a done future, waiting through interrupts; its failure as ExecutionException. */
    public static Object awaitValue(java.util.concurrent.Future future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
