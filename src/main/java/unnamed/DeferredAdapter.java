/*
 * Forwards resolve to a delegate assigned after construction. Until it is set, resolve calls
 * throwIllegalState, so the delegate must be assigned before the first query.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Adapter that forwards to a delegate set later, for types with a cyclic dependency.
 */
public class DeferredAdapter extends Adapter {
    public Resolver delegate = null;

    @Override
    public final Object resolve(Query query) throws MalformedURLException, UnknownHostException, AdapterException {
        // Read once so the null check and the call use the same reference.
        Resolver delegate = this.delegate;
        if (delegate != null) {
            return delegate.resolve(query);
        }

        ReflectionHelper.throwIllegalState("Adapter for type with cyclic dependency has been used before dependency has been resolved");
        return null;
    }
}
