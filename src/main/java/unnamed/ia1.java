/*
 * Wraps an Executor for the camera pipe's threads.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ia1 implements Executor {
    public final Executor a;

    public ia1(Executor a) {
        this.a = a;
    }

    @Override
    public final void execute(Runnable command) {
        a.execute(command);
    }
}
