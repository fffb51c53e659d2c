/*
 * Concrete window type that adds nothing to ScopedBase beyond passing scope and parent through.
 */
package unnamed;

public final class ContextualWindow extends ScopedBase {
    public ContextualWindow(final Scope scope, final Handle parent) {
        super(scope, parent);
    }
}
