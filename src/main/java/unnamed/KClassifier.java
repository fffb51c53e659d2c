/*
 * Marks things that classify values: classes and type parameters.
 */
package unnamed;

public interface KClassifier {
}
