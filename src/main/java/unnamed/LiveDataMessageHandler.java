/*
 * Answers one LiveData channel: 0 makes the observer identified in the message observe the live
 * data, 1 removes every observer, 2 returns the current value.
 */
package unnamed;

import java.util.List;

/**
 * Reads the first argument as the id of a Listener held by the registrar and applies the operation
 * chosen by index. It replies with ProxyRegistrar's result envelope, or with its error envelope
 * for any throwable, including a failed cast or lookup, so each message gets one reply.
 */
public final class LiveDataMessageHandler implements MessageCallback {
    public final LiveDataRef api;
    public final int index;

    public LiveDataMessageHandler(LiveDataRef api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    public void onMessage(Object message, ReplyCallback reply) {
        List args = (List) message;
        ProxyRegistrar registrar = api.registrar;
        List wrapped;
        try {
            Listener liveData = (Listener) registrar.getInstance(ProxyRegistrar.identifierArg(args, 0));
            Object result = null;
            switch (index) {
                case 0:
                    // The second argument must identify an object in the registrar that is a
                    // Function1, or the cast fails and the reply is an error.
                    liveData.observe((Function1) registrar.getInstance(ProxyRegistrar.identifierArg(args, 1)));
                    break;
                case 1:
                    liveData.removeObservers();
                    break;
                default:
                    // Any index other than 0 or 1 reads the current value.
                    result = liveData.getValue();
                    break;
            }
            wrapped = ProxyRegistrar.wrapResult(result);
        } catch (Throwable error) {
            wrapped = ProxyRegistrar.wrapError(error);
        }
        reply.reply(wrapped);
    }
}
