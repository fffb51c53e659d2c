/*
 * A function of 18 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function18 {
}
