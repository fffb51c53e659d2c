/*
 * A function of 14 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function14 {
}
