/*
 * A function of 16 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function16 {
}
