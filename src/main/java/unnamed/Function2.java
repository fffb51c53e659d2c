/*
 * A function of two arguments, as a Kotlin lambda compiles to; suspend lambdas take their
 * continuation as the last argument.
 */
package unnamed;

public interface Function2 {
    Object invoke(Object arg1, Object arg2);
}
