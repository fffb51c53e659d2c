/*
 * Client work on a BoxService that takes one argument, picked by kind. Kind 1 starts the Taildrop
 * inbox stream of the endpoint named by the argument: a new client subscribes to the inbox and each
 * inbox snapshot (or error) goes to the taildrop_inbox stream; the client and subscription it
 * replaces are closed. Updates of a replaced subscription are dropped.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.TaildropInbox;
import io.nekohasekai.libbox.TaildropInboxHandler;
import io.nekohasekai.libbox.TaildropInboxSubscription;

import java.util.Collections;

public final class ClientArgTask implements BoxTask {
    public final BoxService service;
    public final String arg;

    public ClientArgTask(int kind, BoxService service, String arg) {
        this.service = service;
        this.arg = arg;
    }

    @Override
    public Object startConnectionTest() {
        // Kind 1 is the only kind: the Taildrop inbox stream.
        BoxService svc = service;
        String tag = arg;
        svc.stopProfiler();
        int gen = svc.taildropGeneration.get();
        try {
            CommandClient cc = new CommandClient(new StreamClientHandler(svc, gen, 2), new CommandClientOptions());
            cc.connect();
            CommandClient prev = (CommandClient) svc.taildropClient.getAndSet(cc);
            if (prev != null) {
                try {
                    prev.disconnect();
                } catch (Throwable ignored) {
                }
            }
            TaildropInboxSubscription sub = cc.subscribeTaildropInbox(tag, new InboxHandler(svc, gen, tag));
            BoxService.closeQuietly(svc.taildropSubscription.getAndSet(sub));
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "startTaildropInbox failed (gen=" + gen + "): " + e.getMessage());
            new StreamOut(4).send(Collections.singletonMap("error", e.getMessage() != null ? e.getMessage() : "failed"));
        }
        return Done.INSTANCE;
    }

    /** Sends the inbox snapshots of one subscription generation to the taildrop_inbox stream. */
    public static final class InboxHandler implements TaildropInboxHandler {
        public final BoxService service;
        public final int generation;
        public final String tag;

        public InboxHandler(BoxService service, int generation, String tag) {
            this.service = service;
            this.generation = generation;
            this.tag = tag;
        }

        @Override
        public void onError(String message) {
            if (generation != service.taildropGeneration.get()) {
                return;
            }
            new StreamOut(4).send(Collections.singletonMap("error", message != null ? message : "failed"));
        }

        @Override
        public void onInboxUpdate(TaildropInbox inbox) {
            if (inbox == null || generation != service.taildropGeneration.get()) {
                return;
            }
            try {
                java.util.Map snapshot = AppLog.inboxToMap(inbox, tag);
                new StreamOut(4).send(snapshot);
                // New received files are announced in a notification.
                TaildropStore.announceInbox(AppContextUtils.appContext(), snapshot);
            } catch (Throwable e) {
                Log.w("BoxCommandClient", "taildrop onInboxUpdate failed: " + e.getClass().getSimpleName());
            }
        }
    }
}
