/*
 * A function of 20 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function20 {
}
