/*
 * Runs on an audio source's executor and gives it the listener (a call table) and the executor on
 * which to tell it, as kind 1 does; later audio events go there.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecuteTask implements Runnable {
    public final AudioSourceHolder source;
    public final Executor executor;
    public final CallTable listener;

    public ExecuteTask(AudioSourceHolder source, Executor executor, CallTable listener, int kind) {
        this.source = source;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void run() {
        source.callbackExecutor = executor;
        source.listener = listener;
    }
}
