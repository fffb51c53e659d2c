/*
 * Answers one CameraSelector channel; index picks it: 0 creates a selector for the given lens
 * facing, 1 and 2 bind the default back and front selectors to the given identifier, 3 filters a
 * list of camera infos with a selector.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves one CameraSelector message channel, where index chooses the operation: 0 registers a new
 * selector for the lens facing in args[1], 1 and 2 register the shared back and front defaults,
 * and any other index filters the list in args[1] with a registered selector. Every branch reads
 * args[0] as the instance identifier, and each message gets exactly one reply: a wrapped result or
 * a wrapped error.
 */
public final class CameraSelectorHandler implements MessageCallback {
    public final LiveDataRef api;
    public final int index;

    public CameraSelectorHandler(LiveDataRef api, int index) {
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
                    // A null facing builds a selector with no requirement, whose filter keeps
                    // every info.
                    Number facing = (Number) args.get(1);
                    registrar.addDartCreatedInstance(new CameraSelector(facing == null ? null : facing.intValue()), ProxyRegistrar.identifierArg(args, 0));
                    break;
                }
                case 1:
                    registrar.addDartCreatedInstance(CameraSelector.DEFAULT_BACK_CAMERA, ProxyRegistrar.identifierArg(args, 0));
                    break;
                case 2:
                    registrar.addDartCreatedInstance(CameraSelector.DEFAULT_FRONT_CAMERA, ProxyRegistrar.identifierArg(args, 0));
                    break;
                default: {
                    CameraSelector selector = (CameraSelector) registrar.getInstance(ProxyRegistrar.identifierArg(args, 0));
                    List infos = (List) args.get(1);
                    result = selector.filter(infos == null ? new ArrayList() : infos);
                    break;
                }
            }
            wrapped = ProxyRegistrar.wrapResult(result);
        } catch (Throwable error) {
            wrapped = ProxyRegistrar.wrapError(error);
        }
        reply.reply(wrapped);
    }
}
