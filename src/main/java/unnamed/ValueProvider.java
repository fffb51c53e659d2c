/*
 * A single-method contract for anything that can supply a ScopeHandle through getScope.
 */
package unnamed;

public interface ValueProvider {
    ScopeHandle getScope();
}
