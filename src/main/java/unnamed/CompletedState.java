/*
 * State of a continuation that has been resumed: the result it got, and the token of an idempotent
 * resume when it was resumed through one (null otherwise).
 */
package unnamed;

public final class CompletedState implements CoroutineState {
    public final Object result;
    public final Object idempotentResume;

    public CompletedState(Object result, Object idempotentResume) {
        this.result = result;
        this.idempotentResume = idempotentResume;
    }

    @Override
    public String toString() {
        return "CompletedContinuation(result=" + result + ", idempotentResume=" + idempotentResume + ")";
    }
}
