/*
 * A function of 17 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function17 {
}
