/*
 * A host that a handler keeps a reference to.
 */
package unnamed;

public interface HostReference {
}
