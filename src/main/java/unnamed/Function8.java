/*
 * A function of 8 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function8 {
}
