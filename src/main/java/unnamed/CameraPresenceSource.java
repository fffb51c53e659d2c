/*
 * Tracks which cameras are present: the current list, its count and the changes not yet handed
 * on, all under lock; running tells whether tracking is on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CameraPresenceSource {
    public final Object lock = new Object();
    public volatile boolean running;
    public Object current;
    public int count;
    public final List pending = new ArrayList();
}
