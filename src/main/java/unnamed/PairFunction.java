/*
 * A two-argument function written as apply; it is also a Function2, so it can be handed to
 * CoroutineContext.fold and other callers that invoke.
 */
package unnamed;

public interface PairFunction extends Function2 {
    Object apply(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) {
        return apply(first, second);
    }
}
