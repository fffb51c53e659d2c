/*
 * Runs three jobs for TaildropClipActivity, chosen by kind: reload it, build its peer model off
 * the UI thread and post it back, or scroll its view to the bottom. The model reads the peer
 * snapshot and the saved set only when the VPN is started and a manager exists; otherwise it gets
 * no peers and an empty set. Failures in either read are caught and replaced by fallbacks instead
 * of being thrown.
 */
package unnamed;

import android.widget.ScrollView;

import com.zallabex.lxbox.vpn.BoxApplication;
import com.zallabex.lxbox.vpn.TaildropClipActivity;

import java.util.List;
import java.util.Set;

public final class TaildropClipTask implements Runnable {
    public final int kind;
    public final TaildropClipActivity activity;

    public TaildropClipTask(TaildropClipActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = null;
        TaildropClipActivity taildropClipActivity = this.activity;
        switch (i) {
            case 0: {
                taildropClipActivity.reload();
                return;
            }
            case 1: {
                Object fallback = EmptySet.INSTANCE;
                OpenConnectManager manager = OpenConnectHolder.instance;
                TaildropClipModel model;
                if (VpnHolder.state.status == TunnelStatus.Started && manager != null) {
                    Object snapshot;
                    try {
                        // Waits up to 4000 ms; any Throwable is wrapped in FailureWrapper and then leaves
                        // peers null, as in the not-started case.
                        snapshot = OpenConnectManager.tailscaleSnapshot(4000L);
                    } catch (Throwable th) {
                        snapshot = new FailureWrapper(th);
                    }
                    List peers = (List) (!(snapshot instanceof FailureWrapper) ? snapshot : obj);
                    Object parsed;
                    try {
                        String json = SettingsCache.json;
                        // The JSON is cached after the first successful load; when nothing loads,
                        // "{}" is parsed but not cached, so the next run tries again.
                        if (json == null) {
                            json = AppContextUtils.readTextOrNull(ListAndFileHelpers.taildropSettingsFile());
                            if (json == null) {
                                json = "{}";
                            } else {
                                SettingsCache.json = json;
                            }
                        }
                        parsed = TaildropStore.parseSet(json);
                    } catch (Throwable th) {
                        parsed = new FailureWrapper(th);
                    }
                    // A failed parse falls back to the empty set.
                    Set set = (Set) (!(parsed instanceof FailureWrapper) ? parsed : fallback);
                    model = TaildropModels.buildModel(peers, set);
                } else {
                    model = TaildropModels.buildModel(null, EmptySet.INSTANCE);
                }
                // The model is posted to the UI thread as UiTask kind 7, since views may only be
                // touched there.
                taildropClipActivity.runOnUiThread(new UiTask(7, taildropClipActivity, model));
                return;
            }
            default: {
                ScrollView scroll = taildropClipActivity.scroll;
                if (scroll == null) {
                    AppLog.throwUninitializedProperty("scroll");
                    throw null;
                }
                // 130 is View.FOCUS_DOWN, so this scrolls to the end of the content.
                scroll.fullScroll(130);
                return;
            }
        }
    }
}
