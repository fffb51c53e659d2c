/*
 * A function of 21 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function21 {
}
