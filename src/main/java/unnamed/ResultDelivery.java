/*
 * Hands a result (a value or a FailureWrapper) to a callback on the thread that runs it; BgClient
 * posts it to the main thread.
 */
package unnamed;

public final class ResultDelivery implements Runnable {
    public final ServiceCall callback;
    public final Object result;

    public ResultDelivery(ServiceCall callback, Object result, int kind) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.invoke(result);
    }
}
