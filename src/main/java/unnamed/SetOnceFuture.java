/*
 * Completes a FutureBase once, through a compare-and-set on its value, and stores a marker in
 * place of null so an unset slot stays distinct from a null result.
 */
package unnamed;

/**
 * A version of [FutureBase] that can be set exactly once to complete a deferred
 * task.
 */
public final class SetOnceFuture extends FutureBase {

    /**
     * Sets the future successfully with the given [result]; a null result is stored as
     * the null marker value.
     * @return true if the future was set by this call, or false if it has already been set.
     */
    public final boolean set(Object result) {
        Object value = result == null ? FutureBase.NULL_VALUE : result;
        // Succeeds only while the value is still null, so a second set, or any earlier completion,
        // leaves the value untouched and returns false.
        if (FutureBase.ATOMIC_HELPER.casValue(this, null, value)) {
            FutureBase.complete(this);
            return true;
        }
        return false;
    }
}
