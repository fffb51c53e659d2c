/*
 * The continuation of a suspended caller.
 */
package unnamed;

public interface CallerContinuation {
}
