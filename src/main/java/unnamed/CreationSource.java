/*
 * What a one-time creation is made from.
 */
package unnamed;

public interface CreationSource {
}
