/*
 * Process-wide helpers around the application: its context, the one-time core setup that every
 * Libbox call needs first, and small file reads under the app's files directory.
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.vpn.BoxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class AppContextUtils {
    /**
     * The core's memory limit in bytes, from the "memory_limit" boot preference: a size in MB out
     * of BoxApplication.memoryLimitsMb, or "auto" (also for anything else), which takes the
     * largest allowed size not above an eighth of the device's memory (at least the smallest).
     */
    public static long oomMemoryLimit(Context context) {
        String value = context.getSharedPreferences("boxvpn_boot", 0).getString("memory_limit", "auto");
        long mb = -1L;
        try {
            mb = Long.parseLong(value);
        } catch (Throwable ignored) {
        }
        if (!BoxApplication.memoryLimitsMb.contains(mb)) {
            long total = 0L;
            try {
                android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                total = info.totalMem;
            } catch (Throwable ignored) {
            }
            long budget = total / 8L / (1024L * 1024L);
            mb = 0L;
            long smallest = Long.MAX_VALUE;
            for (Object o : BoxApplication.memoryLimitsMb) {
                long size = (Long) o;
                smallest = Math.min(smallest, size);
                if (size <= budget && size > mb) {
                    mb = size;
                }
            }
            if (mb == 0L) {
                mb = smallest;
            }
        }
        return mb * 1024L * 1024L;
    }

    /** The saved core config (files/config.json) as text, null when there is none. */
    public static String readConfig(Context context) {
        return readTextOrNull(new File(context.getFilesDir(), "config.json"));
    }

    /** Whether a VPN carries this device's traffic now (the active network is a VPN). */
    public static boolean isVpnRunning(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN);
    }

    /** The application context of this process (set by BoxApplication.onCreate). */
    public static Context appContext() {
        return BoxApplication.instance;
    }

    /**
     * Runs BoxApplication.setupCore once per process, under BoxApplication.lock, and marks the
     * core ready; later calls return at once.
     */
    public static void ensureInitialized() {
        if (BoxApplication.coreReady) {
            return;
        }
        synchronized (BoxApplication.lock) {
            if (!BoxApplication.coreReady) {
                BoxApplication app = BoxApplication.instance;
                BoxApplication.setupCore(app, app);
                BoxApplication.coreReady = true;
            }
        }
    }

    /** The JSON file mapping each Taildrop endpoint tag to the directory its files are saved in. */
    public static File taildropDirsFile() {
        return new File(appContext().getFilesDir(), "taildrop_dirs.json");
    }

    /** The file's text as UTF-8, or null when it is missing or cannot be read. */
    public static String readTextOrNull(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return null;
        }
    }
    /** The core config written by the app (saveConfig). */
    public static File configFile() {
        return new File(appContext().getFilesDir(), "config.json");
    }

    /**
     * True when the saved config was written by another version of the app: the app was installed
     * or updated after the config file was last written, so the window has to take it over first.
     */
    public static boolean isForeignConfig(Context context) {
        File config = new File(context.getFilesDir(), "config.json");
        if (!config.isFile()) {
            return false;
        }
        try {
            long updatedAt = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            return config.lastModified() < updatedAt;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The value of a future that must already be done; waits through interrupts. */
    public static Object getDone(java.util.concurrent.Future future) throws java.util.concurrent.ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The scope job's context joined with another context (a dispatcher). */
    public static kotlin.coroutines.CoroutineContext combine(ScopeJob job, kotlin.coroutines.CoroutineContext other) {
        return job.job.plus(other);
    }

    /** The connectivity service of this process. */
    public static android.net.ConnectivityManager connectivityManager() {
        return (android.net.ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Readies the :bg process for a user quit: the VPN watchdog (which keeps the process alive
     * while the VPN is wanted) is dropped, and an idle check is queued, so the process can exit
     * once nothing else holds it.
     */
    public static void prepareQuit(Context context) {
        BgLifecycle.watchdogPending = false;
        BgLifecycle.INSTANCE.schedule(context, 0L, false);
    }

    /** Hands the stored memory limit to a running core; before setup the next setup reads it. */
    public static void applyMemoryLimit(Context context) {
        if (BoxApplication.coreReady) {
            io.nekohasekai.libbox.Libbox.setMemoryLimit(oomMemoryLimit(context));
        }
    }

    /** A list holding just file. */
    public static java.util.List singleFileList(TaildropFile file) {
        return java.util.Collections.singletonList(file);
    }

    /** A list holding just the received file. */
    public static java.util.List toFileList(NamedFile file) {
        return java.util.Collections.singletonList(file);
    }

    /**
     * The names of the tag's received files (NamedFile: the file in the tag's directory and its
     * name) that autosave has put into Downloads. Files recorded in "taildrop_autosaved" count as
     * saved; while the core runs (live) and autosave is on for the tag, a file not yet saved is
     * saved now and recorded.
     */
    public static java.util.List filterFiles(Context context, String tag, java.util.List files, boolean live) {
        android.content.SharedPreferences cache = NativeCacheStore.instance.getPrefs(context);
        java.util.HashSet saved = new java.util.HashSet(cache.getStringSet("taildrop_autosaved", java.util.Collections.emptySet()));
        boolean autosave = !context.getSharedPreferences("boxvpn_boot", 0)
                .getStringSet("taildrop_autosave_off_tags", java.util.Collections.emptySet()).contains(tag);
        java.util.ArrayList out = new java.util.ArrayList();
        boolean changed = false;
        for (Object item : files) {
            NamedFile file = (NamedFile) item;
            String key = TaildropStore.buildKey(tag, file.name);
            if (saved.contains(key)) {
                out.add(file.name);
                continue;
            }
            if (!live || !autosave || !file.file.isFile()) {
                continue;
            }
            try {
                if (TaildropStore.save(context, tag, file.name, null, null) == null) {
                    saved.add(key);
                    changed = true;
                    out.add(file.name);
                }
            } catch (Throwable e) {
                android.util.Log.w("Taildrop", "autosave of " + key + " failed: " + e);
            }
        }
        if (changed) {
            cache.edit().putStringSet("taildrop_autosaved", saved).apply();
        }
        return out;
    }

    /** The stored service-file registry, or null when the UI has stored none. */
    public static TaildropServiceRegistry loadServiceRegistry(Context context) {
        return TaildropServiceRegistry.load(context);
    }

    /**
     * Builds a service file carrying commands: JSON {"v":1, "created_at", "nonce" (16 random
     * bytes in hex), "commands"}, named prefix-created_at.json. A format other than "json" is
     * unsupported; a file over the registry's limit is refused with its size.
     */
    public static ResultBase buildServiceFile(TaildropServiceRegistry registry, org.json.JSONArray commands, long nowMs, java.security.SecureRandom random) throws org.json.JSONException {
        if (!"json".equals(registry.format)) {
            return ServiceFileUnsupported.INSTANCE;
        }
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        StringBuilder hex = new StringBuilder();
        for (byte b : nonce) {
            hex.append(String.format("%02x", b & 0xff));
        }
        org.json.JSONObject file = new org.json.JSONObject()
                .put("v", 1)
                .put("created_at", nowMs)
                .put("nonce", hex.toString())
                .put("commands", commands);
        byte[] bytes = file.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > registry.maxBytes) {
            return new ServiceFileTooLarge(bytes.length, registry.maxBytes);
        }
        return new ServiceFileBuilt(registry.namePrefix + "-" + nowMs + ".json", bytes);
    }

    /** What the service-file side has: {registry, format, max_bytes}. */
    public static java.util.Map serviceStats() {
        TaildropServiceRegistry registry = TaildropServiceRegistry.load(appContext());
        java.util.LinkedHashMap map = new java.util.LinkedHashMap();
        map.put("registry", registry != null);
        map.put("format", registry != null ? registry.format : "");
        map.put("max_bytes", registry != null ? registry.maxBytes : 0);
        return map;
    }

    /** The Application of this process. */
    public static BoxApplication getApplication() {
        return BoxApplication.instance;
    }
}
