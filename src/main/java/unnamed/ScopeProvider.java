/*
 * Supplies the scope that a component's work runs in.
 */
package unnamed;

public interface ScopeProvider {
}
