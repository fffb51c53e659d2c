/*
 * A function of 4 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function4 {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
