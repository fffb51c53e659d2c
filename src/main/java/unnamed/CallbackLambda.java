/*
 * The body runBlocking runs for BgMethods.callAssistant (variant 1): it runs the assistant
 * command with runBlocking's scope and continuation and hands back the command's result. Any
 * other variant runs the callback without a receiver.
 */
package unnamed;

public final class CallbackLambda implements Function2 {
    public final Function2 callback;
    public final int variant;

    public CallbackLambda(Function2 callback, Continuation completion, int variant) {
        this.callback = callback;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        if (variant == 1) {
            return callback.invoke(scope, continuation);
        }
        return callback.invoke(null, continuation);
    }
}
