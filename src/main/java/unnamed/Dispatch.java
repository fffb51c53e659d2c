/*
 * Starts coroutines and holds small process-wide switches. launch runs a suspend lambda on the
 * dispatcher found in the given context (else the scope's, else the default one) and returns a
 * handle that can cancel it; a failure that reaches the end of a launched lambda is logged.
 * runBlocking runs a suspend lambda on the calling thread's behalf and waits for its result,
 * rethrowing its failure. hasCrashMarker tells whether the core left a crash report behind.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

public final class Dispatch {
    /** The pause switch of the status stream, shared by the service tasks. */
    public static final PauseState pauseState = new PauseState();

    /** The dispatcher that context names, or null. */
    private static AppDispatcher dispatcherOf(CoroutineContext context) {
        if (context == null) {
            return null;
        }
        if (context instanceof AppDispatcher) {
            return (AppDispatcher) context;
        }
        ContextElement e = context.get(AppDispatcher.instance);
        if (e instanceof AppDispatcher) {
            return (AppDispatcher) e;
        }
        e = context.get(AppDispatcher.IO);
        return e instanceof AppDispatcher ? (AppDispatcher) e : null;
    }

    /**
     * Launches block with the job as its receiver scope. start and defaults are the coroutine
     * builder's optional arguments; work always starts at once.
     */
    public static Startable launch(ContextScope scope, CoroutineContext context, Object start, Function2 block, int defaults) {
        AppDispatcher dispatcher = dispatcherOf(context);
        if (dispatcher == null && scope != null) {
            dispatcher = dispatcherOf(scope.getCoroutineContext());
        }
        if (dispatcher == null) {
            dispatcher = AppDispatcher.instance;
        }
        LaunchedJob job = new LaunchedJob(dispatcher);
        dispatcher.dispatch(() -> {
            if (job.cancelled) {
                return;
            }
            Object result;
            try {
                result = block.invoke(job, job);
            } catch (Throwable t) {
                result = new FailureWrapper(t);
            }
            if (!isSuspended(result)) {
                job.resumeWith(result);
            }
        });
        return job;
    }

    /**
     * Runs block and blocks the calling thread until it completes, returning its value or
     * throwing its failure.
     */
    public static Object runBlocking(CoroutineContext context, Function2 block) {
        BlockingJob job = new BlockingJob(context != null ? context : AppDispatcher.instance);
        Object result;
        try {
            result = block.invoke(job, job);
        } catch (Throwable t) {
            result = new FailureWrapper(t);
        }
        if (!isSuspended(result)) {
            job.resumeWith(result);
        }
        try {
            job.done.await();
        } catch (InterruptedException e) {
            throw Dispatch.<RuntimeException>sneaky(e);
        }
        Object outcome = job.outcome;
        Throwable failure = BoxedResult.exceptionOrNull(outcome);
        if (failure != null) {
            throw Dispatch.<RuntimeException>sneaky(failure);
        }
        return outcome;
    }

    /**
     * True when the core left a crash report in its base directory (a file whose name starts with
     * "crash_report"), that is when the previous run of the core crashed.
     */
    public static boolean hasCrashMarker(File baseDir) {
        File[] files = baseDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith("crash_report")) {
                return true;
            }
        }
        return false;
    }

    /** Whether a suspend call's result is the marker of a suspension (this code's or Kotlin's). */
    public static boolean isSuspended(Object result) {
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                || result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** The completion of a launched coroutine; it is also the receiver scope of its block. */
    private static final class LaunchedJob implements Continuation, ContextScope, Startable {
        final CoroutineContext context;
        volatile boolean cancelled;

        LaunchedJob(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public CoroutineContext getCoroutineContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            Throwable failure = BoxedResult.exceptionOrNull(result);
            if (failure != null && !(failure instanceof CancellationException)) {
                Log.e("Coroutine", "launched coroutine failed", failure);
            }
        }

        @Override
        public void cancel(CancellationException cause) {
            cancelled = true;
        }
    }

    /** The completion runBlocking waits on. */
    private static final class BlockingJob implements Continuation, ContextScope {
        final CoroutineContext context;
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object outcome;

        BlockingJob(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public CoroutineContext getCoroutineContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            outcome = result;
            done.countDown();
        }
    }
    /** Runs task on the shared background pool. */
    public static void dispatch(Runnable task) {
        java.util.concurrent.ForkJoinPool.commonPool().execute(task);
    }

    /** Throws unless the caller is on the main thread. */
    public static void ensureThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    /** Throws IllegalStateException unless called on the main thread. */
    public static void checkMainThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    /** Runs task on the main thread: at once when already there, else posted to it. */
    public static void runOnMain(Runnable task) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            task.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
        }
    }
}
