/*
 * A single Runnable whose kind selects what it does to target. Depending on kind, it cancels a
 * future, removes a pending handler callback, clears a future group, publishes a lazy value, runs
 * a runnable, drains a serial executor's queue, reschedules a periodic refresh, posts a
 * platform-view runnable, or removes a draw listener. target is cast according to kind, so the
 * pair must match at construction or run throws ClassCastException.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.zallabex.lxbox.vpn.TaildropClipActivity;

import java.util.ArrayDeque;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs queued tasks one at a time until the queue is empty. It polls while holding the queue's
     * monitor and runs each task outside it. State 4 means a drain is active and 1 means idle.
     */
    public void drainQueue() {
        boolean no = false;
        try {
            int started = 0;

            while (true) {
                ArrayDeque deque = ((SerialExecutor) this.target).queue;
                Runnable runnable;
                synchronized (deque) {
                    // On the first pass only, it claims the executor: it bails out if another
                    // drain holds state 4, and otherwise bumps counter once per drain run.
                    if (started == 0) {
                        SerialExecutor executor = (SerialExecutor) this.target;
                        // Another worker is already draining the queue.
                        if (executor.state == 4) {
                            return;
                        }
                        executor.counter += 1L;
                        executor.state = 4;
                        started = 1;
                    }

                    runnable = (Runnable) ((SerialExecutor) this.target).queue.poll();
                    // Drops back to idle under the same monitor that guards the queue, so the
                    // state change and the empty check happen atomically.
                    if (runnable == null) {
                        ((SerialExecutor) this.target).state = 1;
                        return;
                    }
                }

                // Clears the interrupt flag before each task so one task's interrupt does not leak
                // into the next. The accumulated flag is restored in finally.
                no |= Thread.interrupted();

                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and draining continues. Errors propagate to run
                    // instead.
                    PluginHelpers.logErrorWithThrowable("SequentialExecutor", "Exception while executing runnable " + runnable, e);
                }
            }
        } finally {
            if (no) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CancellableFuture) this.target).cancel(true);
                return;
            case 1:
                TaskHolder holder = (TaskHolder) this.target;
                HandlerTask task = (HandlerTask) holder.task;
                // getAndSet(null) ensures only the first caller to clear the handle removes the
                // callback.
                if (task.handle.getAndSet(null) != null) {
                    ((Handler) holder.handler).removeCallbacks(task);
                }
                return;
            case 2:
                FutureGroup futureGroup = (FutureGroup) this.target;
                futureGroup.results = null;
                futureGroup.futures = null;
                return;
            case 3:
                LazyValue lazyValue = (LazyValue) this.target;
                Object obj = null;
                // The value is swapped for EMPTY under the lock, and publish runs outside it.
                synchronized (lazyValue.lock) {
                    Object tmp = ((LazyValue) this.target).value;
                    obj = tmp;
                    ((LazyValue) this.target).value = LazyValue.EMPTY;
                }
                ((LazyValue) this.target).publish(obj);
                return;
            case 4:
                ((Runnable) this.target).run();
                return;
            case 5:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    // Without this reset, an Error escaping drainQueue would leave state at 4, and
                    // every later drain would return immediately.
                    synchronized (((SerialExecutor) this.target).queue) {
                        ((SerialExecutor) this.target).state = 1;
                    }
                    throw e;
                }
            case 6:
                TaildropClipActivity activity = (TaildropClipActivity) this.target;
                // The flag stops a second refresh thread from starting while one is running. The
                // runnable reposts itself every 10 seconds regardless.
                if (!activity.refreshRunning) {
                    activity.refreshRunning = true;
                    new Thread(new TaildropClipTask(activity, 1)).start();
                }
                activity.mainHandler.postDelayed(this, 10000L);
                return;
            case 7:
                PlatformViewEntry entry = (PlatformViewEntry) this.target;
                ((View) entry.view).postDelayed((io.flutter.plugin.platform.a) entry.runnable, 128L);
                return;
            default:
                DrawCallback callback = (DrawCallback) this.target;
                callback.view.getViewTreeObserver().removeOnDrawListener(callback);
                return;
        }
    }
}
