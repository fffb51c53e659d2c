/*
 * A function of 7 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function7 {
}
