/*
 * A function of 12 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function12 {
}
