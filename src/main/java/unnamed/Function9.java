/*
 * A function of 9 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function9 {
}
