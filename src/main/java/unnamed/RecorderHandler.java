/*
 * Answers one Recorder channel; index picks it: 0 creates a recorder from aspect ratio, target
 * bit rate and quality selector, 1 to 3 read those settings back, 4 prepares a recording to the
 * given path and returns its identifier.
 */
package unnamed;

import java.util.List;

public final class RecorderHandler implements MessageCallback {
    public final Recorder api;
    public final int index;

    public RecorderHandler(Recorder api, int index) {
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
            if (index == 0) {
                registrar.addDartCreatedInstance(new RecorderSettings((Number) args.get(1), (Number) args.get(2), args.get(3)), ProxyRegistrar.identifierArg(args, 0));
            } else {
                RecorderSettings settings = (RecorderSettings) registrar.getInstance(ProxyRegistrar.identifierArg(args, 0));
                switch (index) {
                    case 1:
                        result = settings.aspectRatio;
                        break;
                    case 2:
                        result = settings.targetVideoEncodingBitRate;
                        break;
                    case 3:
                        result = settings.qualitySelector;
                        break;
                    default:
                        result = registrar.addHostCreatedInstance(new RecorderSettings.PendingRecording(settings, (String) args.get(1)));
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
