/*
 * A function of 3 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function3 {
    Object invoke(Object arg1, Object arg2, Object arg3);
}
