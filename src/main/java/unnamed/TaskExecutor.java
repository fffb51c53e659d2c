/*
 * Adapts either a two-thread pool or a Handler to the Executor interface, with execute picking the
 * path by the kind the constructor fixed. mExecutor is cast to the matching type at call time, so
 * kind and object must stay paired.
 */
package unnamed;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An Executor that runs tasks either on a fixed pool of two threads or by posting them to a
 * {@link Handler}.
 */
public final class TaskExecutor implements Executor {

    /**
     * Volatile, so a published instance is seen by every thread; nothing in this class assigns it.
     */
    public static volatile TaskExecutor instance;

    public final int mKind;

    // An ExecutorService for kind 0, a Handler for kind 1.
    public final Object mExecutor;

    public TaskExecutor() {
        mKind = 0;
        // Threads come from WorkerThreadFactory, and this class never shuts the pool down.
        mExecutor = Executors.newFixedThreadPool(2, new WorkerThreadFactory(0));
    }

    public TaskExecutor(Handler uiHandler) {
        mKind = 1;
        mExecutor = uiHandler;
    }

    @Override
    public final void execute(Runnable command) {
        int kind = mKind;
        Object executor = mExecutor;
        switch (kind) {
            case 0:
                ((ExecutorService) executor).execute(command);
                return;
            default:
                {
                    Handler handler = (Handler) executor;
                    Objects.requireNonNull(command);
                    // Handler.post returns false when the target looper is exiting. The command is
                    // then passed to ExecutorRejection instead of being lost silently.
                    if (!handler.post(command)) {
                        ExecutorRejection.reject(handler);
                    }
                    return;
                }
        }
    }

}
