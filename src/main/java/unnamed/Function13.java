/*
 * A function of 13 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function13 {
}
