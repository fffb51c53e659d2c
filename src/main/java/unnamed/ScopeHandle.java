/*
 * What a ValueProvider hands out: the scope (context) in which its work runs. No member of it is
 * called by the app itself; implementations carry their own state.
 */
package unnamed;

public interface ScopeHandle {
}
