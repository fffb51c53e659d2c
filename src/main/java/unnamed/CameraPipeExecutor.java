/*
 * Wraps an Executor for the camera pipe's threads.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class CameraPipeExecutor implements Executor {
    public final Executor delegate;

    public CameraPipeExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable command) {
        delegate.execute(command);
    }
}
