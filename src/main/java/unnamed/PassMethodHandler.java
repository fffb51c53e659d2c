/*
 * Handler of the "methods" channel in a background pass's engine. Kind 1 forwards each call to the
 * service process through BgClient on its serial lane, with the call's map arguments, and answers
 * on the main thread: the value, or the ServiceError's code and message.
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

import java.util.Map;
import kotlin.Unit;

public final class PassMethodHandler implements CallHandler {
    public final BackgroundUpdateJobService service;

    public PassMethodHandler(BackgroundUpdateJobService service, int kind) {
        this.service = service;
    }

    @Override
    public void onCall(CallTable call, MethodReply result) {
        final Context context = service.getApplicationContext();
        final String method = (String) call.name;
        final Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
        BgClient.runSerial(() -> {
            try {
                Object value = BgClient.call(context, method, args);
                BgClient.mainHandler.post(() -> result.success(value));
            } catch (Throwable error) {
                String code = error instanceof ServiceError && ((ServiceError) error).code != null
                        ? ((ServiceError) error).code : "BG_CALL_FAILED";
                BgClient.mainHandler.post(() -> result.error(code, error.getMessage(), null));
            }
            return Unit.INSTANCE;
        });
    }
}
