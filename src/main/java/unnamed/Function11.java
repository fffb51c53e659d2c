/*
 * A function of 11 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function11 {
}
