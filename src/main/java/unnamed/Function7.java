/*
 * A function of 7 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function7 {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
}
