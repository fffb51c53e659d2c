/*
 * Runnable whose kind selects one of two jobs. Kind 0 comes only from the first constructor: it
 * runs a named background method with its argument map, builds a reply keyed by the call id,
 * reports the call as finished, and publishes the reply on the "!reply" pipe. Any other kind comes
 * from the second constructor and hands a clip, a time and a timed item to a listener as either a
 * cue or a span.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class BgCallTask implements Runnable {
    public final int kind;
    public final long id;
    public final Object target;
    public final Object argument;
    public final Object payload;

    /**
     * Always sets kind 0; id is the call id echoed back in the reply.
     */
    public BgCallTask(long id, Context context, String argument, final Map map) {
        this.kind = 0;
        this.id = id;
        this.target = context;
        this.argument = argument;
        this.payload = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        long j = this.id;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                Context context = (Context) target;
                String method = (String) argument;
                Map map = (Map) payload;
                HashMap hashMap = new HashMap();
                hashMap.put("id", Long.valueOf(j));
                // The reply holds "id" plus either "r" with the result or "ec" and "em" with an
                // error code and message.
                try {
                    hashMap.put("r", BgMethods.dispatch(context, method, map));
                } catch (ServiceError e) {
                    hashMap.put("ec", e.code);
                    String errorMessage = e.getMessage();
                    hashMap.put("em", errorMessage);
                } catch (Throwable t) {
                    Log.e("BgControl", "async " + method + " failed", t);
                    hashMap.put("ec", "BG_CALL_FAILED");
                    String message = t.getMessage();
                    // A throwable with no message falls back to its simple class name, so "em" is
                    // never null on this path.
                    if (message == null) {
                        message = t.getClass().getSimpleName();
                    }
                    hashMap.put("em", message);
                } finally {
                    // Runs on success and on both failure paths, before the reply is published.
                    CallGuard.instance.leave(context);
                }
                BgEventPipeHolder.publish("!reply", hashMap);
                return;
            case 1:
                ((ObjectEventListener) target).onCue((Clip) argument, j, (Cue) payload);
                return;
            // Every kind other than 0 or 1 is delivered as a span.
            default:
                ((ObjectEventListener) target).onSpan((Clip) argument, j, (Span) payload);
                return;
        }
    }

    /**
     * The time argument goes into id, and kind comes from the caller.
     */
    public BgCallTask(ObjectEventListener listener, Clip clip, long time, TimedItem item, int kind) {
        this.kind = kind;
        this.target = listener;
        this.argument = clip;
        this.id = time;
        this.payload = item;
    }
}
