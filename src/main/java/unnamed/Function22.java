/*
 * A function of 22 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function22 {
}
