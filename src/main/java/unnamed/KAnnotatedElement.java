/*
 * Marks elements that may carry annotations.
 */
package unnamed;

public interface KAnnotatedElement {
}
