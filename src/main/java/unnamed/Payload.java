/*
 * A value carried through a context fold untouched (see DispatchPairFunction's default case).
 */
package unnamed;

public interface Payload {
}
