/*
 * Adds nothing to ScopedBase; its constructor only passes scope and handle up.
 */
package unnamed;

public final class ScopedDeferred extends ScopedBase {
    public ScopedDeferred(Scope scope, Handle closeable) {
        super(scope, closeable);
    }
}
