/*
 * A function of 15 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function15 {
}
