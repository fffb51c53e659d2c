/*
 * A function of 5 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function5 {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
}
