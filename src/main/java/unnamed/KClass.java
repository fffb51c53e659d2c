/*
 * A class reference in the Kotlin sense, backed by the Java class it stands for.
 */
package unnamed;

public interface KClass {
    Class getJClass();
}
