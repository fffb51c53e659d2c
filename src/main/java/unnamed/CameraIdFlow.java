/*
 * Collects the flow of camera ids while active; job is the running collection.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraIdFlow {
    public final AtomicBoolean active = new AtomicBoolean(false);
    public volatile CollectionJob job;
}
