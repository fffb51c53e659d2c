/*
 * A group of owners that shares one release: when the last owner leaves, the release future
 * completes.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class Group {
    public final Object lock = new Object();
    public final Set<Owner> owners = new HashSet<>();
    public FutureCompleter releaseCompleter;
    public Object releaseFuture;
}
