/*
 * Runs one Taildrop notification task chosen by action, with p0 and p1 holding per-action
 * arguments: a file and sink for action 0, peer and original IDs for 1, a file name and sink
 * otherwise. Action 0 checks the stored Taildrop list for the file's package and notifies only
 * when the file is not already found there. Action 1 cancels the transfer through the running
 * service's client and removes the notification. The default deletes the file through that client
 * and either reports the error or removes the notification.
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.R;

import java.io.File;
import java.util.List;
import kotlin.Unit;

/** Действия с Taildrop-уведомлениями.
 *
 * 0 — notifyReceived, если файла ещё нет на месте;
 * 1 — отмена приёма и снятие уведомления;
 * иначе — удаление файла, при ошибке — уведомление. */
public final class TaildropNotificationAction implements BoxTask {
    public final int action;
    public final Context ctx;
    public final int id;
    public final String pkg;
    public final Object p0;
    public final Object p1;

    public TaildropNotificationAction(Context ctx, ReceivedTaildropFile file, int id, NotificationSink sink, String packageName) {
        this.action = 0;
        this.ctx = ctx;
        this.p0 = file;
        this.id = id;
        this.p1 = sink;
        this.pkg = packageName;
    }

    /**
     * The tag picks the branch in run: 1 means cancel-receiving, and any other non-zero value
     * means delete.
     */
    public TaildropNotificationAction(Context ctx, int id, String packageName, String p0, Object p1, int tag) {
        this.action = tag;
        this.ctx = ctx;
        this.id = id;
        this.pkg = packageName;
        this.p0 = p0;
        this.p1 = p1;
    }

    @Override
    public Object startConnectionTest() {
        switch (action) {
            case 0: {
                Context ctx = this.ctx;
                ReceivedTaildropFile file = (ReceivedTaildropFile) p0;
                TaildropStore store = TaildropStore.INSTANCE;
                String packageName = file.packageName;
                String fileName = file.fileName;
                // The directory mapping JSON is read once and cached; when the read yields null,
                // "{}" is used without caching, so the next run reads the file again.
                String che = TaildropDirs.cachedJson;
                if (che == null) {
                    che = AppContextUtils.readTextOrNull(AppContextUtils.taildropDirsFile());
                    if (che == null) che = "{}";
                    else TaildropDirs.cachedJson = che;
                }
                // Only the first entry whose package matches is examined; the loop breaks after it
                // whether or not the file was found.
                for (Object item : Data.parseDirectories(che)) {
                    ValuePair entry = (ValuePair) item;
                    if (!AppLog.equalsNullable(entry.first, packageName)) continue;
                    String dir = (String) entry.second;
                    boolean present = false;
                    if (dir != null) {
                        String key = TaildropStore.buildKey(packageName, fileName);
                        // The key guards against concurrent checks of the same file: if add fails,
                        // another check is in progress and the file is treated as present; the
                        // finally always releases the key.
                        if (TaildropStore.pendingKeys.add(key)) {
                            try {
                                File f2 = new File(dir, fileName);
                                List listObjs = AppContextUtils.filterFiles(ctx, packageName,
                                    AppContextUtils.toFileList(new NamedFile(f2, fileName)),
                                    OpenConnectHolder.instance != null);
                                present = listObjs.contains(fileName);
                            } finally {
                                TaildropStore.pendingKeys.remove(key);
                            }
                        } else present = true;
                    }
                    // Present files skip notifyReceived; no matching entry, a null dir or an
                    // absent file all fall through to the notify call.
                    if (present) return Unit.INSTANCE;
                    break;
                }
                int id = this.id;
                NotificationSink sink = (NotificationSink) p1;
                String pkg = this.pkg;
                store.notifyReceived(ctx, id, file, sink, pkg);
                return Unit.INSTANCE;
            }
            case 1: {
                Context ctx = this.ctx;
                int id = this.id;
                String pkg = this.pkg;
                String peerId = (String) p0;
                String originalID = (String) p1;
                // Without a running service, only the notification is removed.
                OpenConnectManager vpnService = OpenConnectHolder.instance; if (vpnService != null) AppLog.cancelTaildropReceiving(AppLog.ensurePingClient(vpnService.commandClientRef), pkg, peerId, originalID);
                try {
                    // Failures from cancel are swallowed, and the task still returns Unit.
                    TaildropStore.notificationManager(ctx).cancel(id);
                } catch (Throwable t) {
                }
                return Unit.INSTANCE;
            }
            default: {
                Context ctx = this.ctx;
                int id = this.id;
                String pkg = this.pkg;
                String file = (String) p0;
                NotificationSink sink = (NotificationSink) p1;
                TaildropStore store = TaildropStore.INSTANCE;
                String err = null;
                ReceivedTaildropFile key = new ReceivedTaildropFile(pkg, file);
                OpenConnectManager vpnService = OpenConnectHolder.instance; if (vpnService != null) err = AppLog.deleteTaildropFile(AppLog.ensurePingClient(vpnService.commandClientRef), file, pkg);
                // An error string from the delete call shows a failure notification with the
                // formatted message; no service or no error just removes the notification.
                if (vpnService != null && err != null) {
                    TaildropStore.showNotification(store, ctx, id, key, sink, pkg,
                        ResourceUtils.getString(ctx, R.string.taildrop_delete_failed, err), 64);
                } else {
                    try {
                        TaildropStore.notificationManager(ctx).cancel(id);
                    } catch (Throwable t) {
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
