/*
 * A function of 3 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function3 {
}
