/*
 * Tells how much storage is left for a recording's output.
 */
package unnamed;

public interface OutputStorage {
}
