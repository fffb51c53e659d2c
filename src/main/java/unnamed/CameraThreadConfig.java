/*
 * Thread configuration of the camera pipe: executor is the executor its work runs on.
 */
package unnamed;

import java.util.concurrent.Executor;

public class CameraThreadConfig {
    public final Executor executor;

    public CameraThreadConfig(Executor executor) {
        this.executor = executor;
    }
}
