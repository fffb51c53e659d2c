/*
 * Answers one ResolutionStrategy channel: 0 creates a strategy from a bound size and fallback
 * rule, 1 binds the highest-available strategy to the identifier, 2 and 3 read the bound size and
 * the fallback rule back.
 */
package unnamed;

import java.util.List;

/**
 * Answers one message on the ResolutionStrategy channel, with the case picked by index. The args
 * list holds the instance identifier at 0; for creation it also holds the bound size at 1 and the
 * fallback rule at 2. Cases 0 and 1 register a new strategy, or the shared highest-available one,
 * under that identifier. Every other index looks the strategy up and returns one of its fields.
 * Any throwable, including a failed cast or lookup, becomes an error reply.
 */
public final class ResolutionListener implements MessageCallback {
    public final LiveDataRef api;
    public final int index;

    public ResolutionListener(LiveDataRef api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    public void onMessage(Object message, ReplyCallback reply) {
        List args = (List) message;
        ProxyRegistrar registrar = api.registrar;
        List wrapped;
        try {
            Object result = null;
            switch (index) {
                case 0: {
                    // A null rule becomes 0, so args [id, size, null] create a strategy with
                    // fallbackRule 0.
                    Number rule = (Number) args.get(2);
                    registrar.addDartCreatedInstance(new ResolutionStrategy(args.get(1), rule == null ? 0 : rule.longValue()), ProxyRegistrar.identifierArg(args, 0));
                    break;
                }
                case 1:
                    registrar.addDartCreatedInstance(ResolutionStrategy.HIGHEST_AVAILABLE, ProxyRegistrar.identifierArg(args, 0));
                    break;
                case 2:
                    result = ((ResolutionStrategy) registrar.getInstance(ProxyRegistrar.identifierArg(args, 0))).boundSize;
                    break;
                default:
                    result = ((ResolutionStrategy) registrar.getInstance(ProxyRegistrar.identifierArg(args, 0))).fallbackRule;
                    break;
            }
            // Cases 0 and 1 leave result null, so their success reply wraps null.
            wrapped = ProxyRegistrar.wrapResult(result);
        } catch (Throwable error) {
            wrapped = ProxyRegistrar.wrapError(error);
        }
        reply.reply(wrapped);
    }
}
