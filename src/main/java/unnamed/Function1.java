/*
 * A function of one argument, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function1 {
    Object invoke(Object arg);
}
