/*
 * A function of 5 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function5 {
}
