/*
 * A function of 10 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function10 {
}
