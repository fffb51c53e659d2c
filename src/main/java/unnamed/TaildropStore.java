/*
 * Taildrop bookkeeping of the UI process: init creates the notification channel that received
 * files are announced on; pendingKeys holds the keys of files being saved, so one file is not
 * saved twice at once.
 */
package unnamed;

import com.zallabex.lxbox.R;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TaildropStore {
    public static final TaildropStore INSTANCE = new TaildropStore();
    /** The channel of the received-file notifications. */
    public static final String CHANNEL_ID = "taildrop";
    public static final Set pendingKeys = Collections.synchronizedSet(new HashSet());

    private TaildropStore() {
    }

    public static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Creates the Taildrop notification channel (API 26+); creating it again changes nothing. */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = notificationManager(context);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.taildrop_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    // ---- Received files: save, dismiss ----

    /** The id of the received-file notification for (tag, name). */
    public static int notificationId(String tag, String name) {
        return 2000 + ((tag + "/" + name).hashCode() & 0x7fff);
    }

    /** Removes the notification that announces the received file (tag, name). */
    public static void dismissReceived(Context context, String tag, String name) {
        try {
            notificationManager(context).cancel(notificationId(tag, name));
        } catch (Throwable ignored) {
        }
    }

    /** The directory the core stores the tag's received files in, or null when none is mapped. */
    public static java.io.File receivedDir(Context context, String tag) {
        String json = TaildropDirs.cachedJson;
        if (json == null) {
            json = AppContextUtils.readTextOrNull(new java.io.File(context.getFilesDir(), "taildrop_dirs.json"));
            if (json == null) {
                return null;
            }
            TaildropDirs.cachedJson = json;
        }
        for (Object item : Data.parseDirectories(json)) {
            ValuePair pair = (ValuePair) item;
            if (tag.equals(pair.first)) {
                return new java.io.File((String) pair.second);
            }
        }
        return null;
    }

    /**
     * Copies the received file (tag, name) out of the core's directory: with no tree into the
     * public Downloads collection (its Uri goes into savedUri), otherwise as a new document in the
     * tree. Answers null on success or the error text.
     */
    public static String save(Context context, String tag, String name, android.net.Uri tree, java.util.concurrent.atomic.AtomicReference savedUri) throws java.io.IOException {
        if (name.length() == 0 || name.contains("/")) {
            return "bad name";
        }
        java.io.File dir = receivedDir(context, tag);
        if (dir == null) {
            return "no directory";
        }
        java.io.File source = new java.io.File(dir, name);
        if (!source.isFile()) {
            return "not found";
        }
        String mime = mimeType(name);
        android.content.ContentResolver resolver = context.getContentResolver();
        android.net.Uri target;
        if (tree == null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                // Before scoped storage the public folder is written directly.
                java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                downloads.mkdirs();
                java.io.File out = uniqueFile(downloads, name);
                try (java.io.InputStream in = new java.io.FileInputStream(source);
                     java.io.OutputStream os = new java.io.FileOutputStream(out)) {
                    copy(in, os);
                }
                target = android.net.Uri.fromFile(out);
            } else {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);
                target = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (target == null) {
                    return "cannot create file";
                }
                try (java.io.InputStream in = new java.io.FileInputStream(source);
                     java.io.OutputStream os = resolver.openOutputStream(target)) {
                    if (os == null) {
                        resolver.delete(target, null, null);
                        return "cannot write file";
                    }
                    copy(in, os);
                } catch (java.io.IOException e) {
                    resolver.delete(target, null, null);
                    throw e;
                }
                values.clear();
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(target, values, null, null);
            }
            if (savedUri != null) {
                savedUri.set(target);
            }
        } else {
            android.net.Uri parent = android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, android.provider.DocumentsContract.getTreeDocumentId(tree));
            target = android.provider.DocumentsContract.createDocument(resolver, parent, mime, name);
            if (target == null) {
                return "cannot create file";
            }
            try (java.io.InputStream in = new java.io.FileInputStream(source);
                 java.io.OutputStream os = resolver.openOutputStream(target)) {
                if (os == null) {
                    return "cannot write file";
                }
                copy(in, os);
            }
        }
        return null;
    }

    /** The display name of a content Uri, or null when it cannot be read. */
    public static String displayName(Context context, android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot >= 0 ? android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT)) : null;
        return type != null ? type : "application/octet-stream";
    }

    private static java.io.File uniqueFile(java.io.File dir, String name) {
        java.io.File file = new java.io.File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new java.io.File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    private static long copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[65536];
        long total = 0L;
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    // ---- Sending ----

    /**
     * The Uris whose content can be opened, each as a TaildropFile with its display name and
     * size (-1 when unknown); Uris that fail to open are left out.
     */
    public static java.util.ArrayList readableUris(Context context, java.util.List uris) {
        java.util.ArrayList out = new java.util.ArrayList();
        android.content.ContentResolver resolver = context.getContentResolver();
        for (Object item : uris) {
            android.net.Uri uri = (android.net.Uri) item;
            try {
                java.io.InputStream stream = resolver.openInputStream(uri);
                if (stream == null) {
                    continue;
                }
                String name = displayName(context, uri);
                if (name == null || name.length() == 0) {
                    name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
                }
                long size = -1L;
                try (android.database.Cursor cursor = resolver.query(uri, new String[]{android.provider.OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                        size = cursor.getLong(0);
                    }
                } catch (Throwable ignored) {
                }
                out.add(new TaildropFile(name, size, stream));
            } catch (Throwable e) {
                // unreadable: skipped
            }
        }
        return out;
    }

    /**
     * Sends files to the peer peerId through the tag's Tailscale endpoint, one after another on a
     * background thread. Answers false at once, sending nothing, while no tunnel runs. When all
     * are done, callback (if any) gets ("sent", null) or ("error", message). defaults is the mask
     * of arguments the callers leave at their defaults; nothing here depends on it.
     */
    public static boolean send(Context context, String tag, String peerId, String peerName, java.util.List files, TaggedCallback callback, int defaults) {
        OpenConnectManager manager = OpenConnectHolder.instance;
        if (manager == null || VpnHolder.state.status != TunnelStatus.Started) {
            return false;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final java.util.ArrayList queue = new java.util.ArrayList(files);
        BgLifecycle.taildropBusy = true;
        Thread thread = new Thread(() -> {
            String error = null;
            try {
                io.nekohasekai.libbox.CommandClient client = AppLog.ensurePingClient(manager.commandClientRef);
                if (client == null) {
                    error = "no command client";
                } else {
                    java.io.File outDir = new java.io.File(app.getCacheDir(), "taildrop_out");
                    outDir.mkdirs();
                    for (Object item : queue) {
                        error = sendOne(client, outDir, tag, peerId, (TaildropFile) item);
                        if (error != null) {
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            } finally {
                for (Object item : queue) {
                    try {
                        ((TaildropFile) item).stream.close();
                    } catch (Throwable ignored) {
                    }
                }
                BgLifecycle.taildropBusy = false;
                BgLifecycle.INSTANCE.schedule(app, 0L, false);
            }
            android.util.Log.i("Taildrop", "send to " + peerName + " (" + peerId + ") via " + tag + ": " + (error == null ? "sent" : error));
            if (callback != null) {
                callback.complete(error == null ? "sent" : "error", error);
            }
        }, "lxbox-taildrop-send");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Stages one file in outDir and hands it to the core; answers null or the error text. */
    private static String sendOne(io.nekohasekai.libbox.CommandClient client, java.io.File outDir, String tag, String peerId, TaildropFile file) throws Exception {
        java.io.File staged = new java.io.File(outDir, System.nanoTime() + "-" + file.name.replace('/', '_'));
        try {
            try (java.io.OutputStream os = new java.io.FileOutputStream(staged)) {
                copy(file.stream, os);
            }
            final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            final java.util.concurrent.atomic.AtomicReference failure = new java.util.concurrent.atomic.AtomicReference(null);
            client.sendTaildropFile(tag, peerId, staged.getPath(), file.name, new io.nekohasekai.libbox.TaildropSendHandler() {
                @Override
                public void onError(String message) {
                    failure.compareAndSet(null, message != null ? message : "failed");
                    done.countDown();
                }

                @Override
                public void onFileCompleted(int index, long bytes) {
                }

                @Override
                public void onFinish(String message) {
                    done.countDown();
                }

                @Override
                public void onProgress(int index, long bytes) {
                }
            });
            done.await();
            return (String) failure.get();
        } finally {
            staged.delete();
        }
    }

    /**
     * After autosave was turned back on for some tags: saves into Downloads the files received
     * for those tags that no autosave has written yet (their "tag/name" keys are kept in
     * "taildrop_autosaved").
     */
    public static void applyTagSettings(Context context) {
        android.content.SharedPreferences boot = context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE);
        Set off = boot.getStringSet("taildrop_autosave_off_tags", Collections.emptySet());
        String json = AppContextUtils.readTextOrNull(new java.io.File(context.getFilesDir(), "taildrop_dirs.json"));
        if (json == null) {
            return;
        }
        android.content.SharedPreferences cache = NativeCacheStore.instance.getPrefs(context);
        HashSet saved = new HashSet(cache.getStringSet("taildrop_autosaved", Collections.emptySet()));
        boolean changed = false;
        for (Object item : Data.parseDirectories(json)) {
            ValuePair pair = (ValuePair) item;
            String tag = (String) pair.first;
            if (off.contains(tag)) {
                continue;
            }
            java.io.File[] received = new java.io.File((String) pair.second).listFiles();
            if (received == null) {
                continue;
            }
            for (java.io.File file : received) {
                String key = tag + "/" + file.getName();
                if (!file.isFile() || saved.contains(key) || !pendingKeys.add(key)) {
                    continue;
                }
                try {
                    if (save(context, tag, file.getName(), null, null) == null) {
                        saved.add(key);
                        changed = true;
                    }
                } catch (Throwable e) {
                    android.util.Log.w("Taildrop", "autosave of " + key + " failed: " + e);
                } finally {
                    pendingKeys.remove(key);
                }
            }
        }
        if (changed) {
            cache.edit().putStringSet("taildrop_autosaved", saved).apply();
        }
    }

    // ---- Settings and received-file notifications ----

    /** Keys ("tag/name") of the received files already announced, so each is announced once. */
    public static final Set announced = Collections.synchronizedSet(new HashSet());

    /** The key of a received file, as pendingKeys and the autosave record hold it. */
    public static String buildKey(String tag, String name) {
        return tag + "/" + name;
    }

    /**
     * The endpoint tags Taildrop is turned off for, from the settings JSON
     * ({"off_tags": ["tag", ...]}); anything else gives an empty set.
     */
    public static Set parseSet(String json) throws org.json.JSONException {
        HashSet out = new HashSet();
        org.json.JSONArray tags = new org.json.JSONObject(json).optJSONArray("off_tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            String tag = tags.optString(i, null);
            if (tag != null) {
                out.add(tag);
            }
        }
        return out;
    }

    /**
     * The off tags of the stored settings (read once into SettingsCache.json; a missing file
     * reads as "{}" and is tried again next time); unreadable settings give an empty set.
     */
    public static Set offTags() {
        String json = SettingsCache.json;
        if (json == null) {
            json = AppContextUtils.readTextOrNull(ListAndFileHelpers.taildropSettingsFile());
            if (json == null) {
                json = "{}";
            } else {
                SettingsCache.json = json;
            }
        }
        try {
            return parseSet(json);
        } catch (Throwable e) {
            return Collections.emptySet();
        }
    }

    /**
     * Announces the new files of an inbox snapshot (AppLog.inboxToMap): each file not announced
     * before gets its notification task (TaildropNotificationAction), run off the caller's thread;
     * each file that starts being received gets a notification with Cancel, which the file's own
     * replaces once received. Keys of files gone from the inbox are forgotten.
     */
    public static void announceInbox(Context context, java.util.Map inbox) {
        Object tagValue = inbox.get("tag");
        String tag = tagValue != null ? String.valueOf(tagValue) : "";
        Object files = inbox.get("files");
        HashSet current = new HashSet();
        Object receiving = inbox.get("receiving");
        if (receiving instanceof java.util.List) {
            for (Object item : (java.util.List) receiving) {
                java.util.Map file = (java.util.Map) item;
                String name = String.valueOf(file.get("name"));
                String key = buildKey(tag, name) + " (receiving)";
                current.add(key);
                if (announced.add(key)) {
                    notifyReceiving(context, tag, name, String.valueOf(file.get("sender_id")), String.valueOf(file.get("sender_name")));
                }
            }
        }
        if (files instanceof java.util.List) {
            for (Object item : (java.util.List) files) {
                java.util.Map file = (java.util.Map) item;
                Object nameValue = file.get("name");
                String name = nameValue != null ? String.valueOf(nameValue) : "";
                if (name.length() == 0) {
                    continue;
                }
                String key = buildKey(tag, name);
                current.add(key);
                if (!announced.add(key)) {
                    continue;
                }
                Object sender = file.get("sender_name");
                Object size = file.get("size");
                NotificationSink sink = new NotificationSink(sender != null ? String.valueOf(sender) : "",
                        size instanceof Number ? ((Number) size).longValue() : -1L);
                BgCommandMethods.runAsync(new TaildropNotificationAction(context, new ReceivedTaildropFile(tag, name),
                        notificationId(tag, name), sink, tag));
            }
        }
        synchronized (announced) {
            java.util.Iterator it = announced.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.startsWith(tag + "/") && !current.contains(key)) {
                    it.remove();
                }
            }
        }
    }

    /** Posts the notification of a file being received, with Cancel (TaildropNotificationAction 1). */
    public static void notifyReceiving(Context context, String tag, String name, String senderId, String senderName) {
        init(context);
        int id = notificationId(tag, name);
        android.content.Intent cancel = new android.content.Intent("com.zallabex.lxbox.ACTION_TAILDROP_CANCEL")
                .putExtra("tag", tag).putExtra("name", name).putExtra("sender_id", senderId);
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.taildrop_receiving_title, name))
                .setContentText(context.getString(R.string.taildrop_received_text, senderName, ""))
                .setSubText(tag)
                .addAction(Notifier.action(context, R.string.taildrop_cancel, Notifier.broadcast(context, id, cancel)));
        try {
            notificationManager(context).notify(id, builder.build());
        } catch (Throwable e) {
            android.util.Log.w("Taildrop", "notify failed: " + e);
        }
    }

    /** Posts the notification that announces a received file. */
    public void notifyReceived(Context context, int id, ReceivedTaildropFile file, NotificationSink sink, String tag) {
        showNotification(this, context, id, file, sink, tag, null, 0);
    }

    /**
     * Posts (or replaces) notification id for the received file: its name, sender and size, or
     * error when one is given; a tap opens the app, Delete deletes the file
     * (TaildropNotificationAction 2). defaults is the mask of arguments the callers leave at their
     * defaults; nothing here depends on it.
     */
    public static void showNotification(TaildropStore store, Context context, int id, ReceivedTaildropFile file, NotificationSink sink, String tag, String error, int defaults) {
        init(context);
        String text;
        if (error != null) {
            text = error;
        } else {
            String size = sink.size >= 0 ? android.text.format.Formatter.formatShortFileSize(context, sink.size) : "";
            text = context.getString(R.string.taildrop_received_text, sink.senderName, size);
        }
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.taildrop_received_title, file.fileName))
                .setContentText(text)
                .setSubText(tag)
                .setAutoCancel(true);
        android.content.Intent delete = new android.content.Intent("com.zallabex.lxbox.ACTION_TAILDROP_DELETE")
                .putExtra("tag", tag).putExtra("name", file.fileName)
                .putExtra("sender_name", sink.senderName).putExtra("size", sink.size);
        builder.addAction(Notifier.action(context, R.string.taildrop_delete, Notifier.broadcast(context, id, delete)));
        android.content.Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(android.app.PendingIntent.getActivity(context, id, launch, android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            notificationManager(context).notify(id, builder.build());
        } catch (Throwable e) {
            android.util.Log.w("Taildrop", "notify failed: " + e);
        }
    }
}
