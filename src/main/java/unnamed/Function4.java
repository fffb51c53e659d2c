/*
 * A function of 4 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function4 {
}
