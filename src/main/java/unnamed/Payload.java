/*
 * A value carried through a context fold untouched (see DispatchFunction2's default case).
 */
package unnamed;

public interface Payload {
}
