/*
 * A function of 6 arguments, as a Kotlin lambda compiles to.
 */
package unnamed;

public interface Function6 {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
}
