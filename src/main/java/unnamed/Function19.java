/*
 * A function of 19 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function19 {
}
