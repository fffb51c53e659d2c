/*
 * Answers one FallbackStrategy channel: index 0 to 3 builds the matching FallbackRule for the
 * given quality and binds it to the given identifier.
 */
package unnamed;

import java.util.List;

public final class FallbackListener implements MessageCallback {
    public final LiveDataRef api;
    public final int index;

    public FallbackListener(LiveDataRef api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    public void onMessage(Object message, ReplyCallback reply) {
        List args = (List) message;
        List wrapped;
        try {
            api.registrar.addDartCreatedInstance(new FallbackRule(index, args.get(1)), ProxyRegistrar.identifierArg(args, 0));
            wrapped = ProxyRegistrar.wrapResult(null);
        } catch (Throwable error) {
            wrapped = ProxyRegistrar.wrapError(error);
        }
        reply.reply(wrapped);
    }
}
