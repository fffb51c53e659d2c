/*
 * A function of 6 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function6 {
}
