/*
 * What an SSO listener does with the callback URL the browser brought back (kind 2): it reports
 * "received", hands the URL to the core as the answer to the sign-in challenge (form value
 * "callback_url"), reports "submitted" or "error" with the reason, and closes the listener while
 * keeping that last report published.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OpenConnectFormValues;

public final class ListenerCallback {
    public final OpenConnectManager manager;
    public final String tag;
    public final String challengeId;

    public ListenerCallback(OpenConnectManager manager, String tag, String challengeId, int kind) {
        this.manager = manager;
        this.tag = tag;
        this.challengeId = challengeId;
    }

    public void onCallback(String url) {
        manager.setCallback(tag, challengeId, "received", "");
        String error = null;
        CommandClient client = AppLog.ensurePingClient(manager.commandClientRef);
        if (client == null) {
            error = "no command client";
        } else {
            try {
                OpenConnectFormValues values = Libbox.newOpenConnectFormValues();
                values.add("callback_url", url);
                client.submitOpenConnectAuthResponse(tag, challengeId, Libbox.newOpenConnectAuthFormResponse(values));
            } catch (Throwable e) {
                Log.w("OpenConnectSso", "submit callback failed: " + e.getClass().getSimpleName());
                error = e.getMessage() != null ? e.getMessage() : "failed";
            }
        }
        manager.setCallback(tag, challengeId, error == null ? "submitted" : "error", error == null ? "" : error);
        manager.stopSsoListener(true);
    }
}
