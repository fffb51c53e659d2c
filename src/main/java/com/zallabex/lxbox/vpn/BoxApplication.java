/*
 * Starts every process of the app: it stores the instance and a WifiStateCache, then branches on
 * the process type. The :bg branch creates the notifier and launches AppLaunchCoroutine. The :ui
 * branch applies a saved tunnel-revoked flag, refreshes shortcuts, launches its coroutines,
 * initializes TaildropStore, schedules background work, launches a recovery coroutine when a crash
 * marker exists and starts CallGuard. setupCore separately configures the native libbox core: it
 * prepares directories and options, clears the core temp directory after a crashed launch, calls
 * Libbox.setup and applies QUIC switches read from preferences. Each optional startup step catches
 * its own failure so the remaining steps still run.
 */
package com.zallabex.lxbox.vpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.Pair;
import unnamed.Notifier;
import unnamed.BackgroundCoroutine;
import unnamed.AppLaunchCoroutine;
import unnamed.AppScope;
import unnamed.TunnelRevocationHandler;
import unnamed.AppContextUtils;
import unnamed.ContinuationLambda;
import unnamed.FailureWrapper;
import unnamed.Result;
import unnamed.TaildropStore;
import unnamed.BackgroundLauncher;
import unnamed.Preconditions;
import unnamed.Dispatch;
import unnamed.ResourceUtils;
import unnamed.ArrayCopyUtils;
import unnamed.ForegroundTracker;
import unnamed.CallGuard;
import kotlin.Unit;
import unnamed.CacheDb;
import unnamed.AppDispatcher;
import unnamed.Logger;
import unnamed.WifiStateCache;
import unnamed.FileText;
import unnamed.ListUtil;
import unnamed.NativeCacheStore;
import unnamed.QuickShortcuts;
import unnamed.ProcessType;
import unnamed.ProcessInfo;

public final class BoxApplication extends Application {

    public static final Set memoryLimitsMb = ArrayCopyUtils.setOf(new Long[]{
            200L,
            384L,
            512L,
            768L
    });

    /**
     * Assigned at the start of onCreate, before the process branch.
     */
    public static volatile BoxApplication instance;

    public static volatile long startedAtMs;

    public static final Object lock = new Object();

    public static volatile boolean coreReady;

    public static volatile Notifier notifier;

    public static volatile WifiStateCache wifiStateCache;

    /**
     * silentApp's directories drive the crash check and temp cleanup, while app's directories are
     * passed to the core; both use "core-tmp" under the cache directory.
     */
    public static final void setupCore(BoxApplication app, BoxApplication silentApp) {
        ResourceUtils.install(ResourceUtils.resolve(silentApp));
        File baseDir = silentApp.getFilesDir();
        File tempDir = new File(silentApp.getCacheDir(), "core-tmp");
        // Created up front so the later listing finds an existing directory.
        tempDir.mkdirs();

        File coreBaseDir = app.getFilesDir();
        coreBaseDir.mkdirs();
        File coreTempDir = new File(app.getCacheDir(), "core-tmp");
        coreTempDir.mkdirs();

        SetupOptions setupOptions = new SetupOptions();
        setupOptions.setBasePath(coreBaseDir.getPath());
        // The working path is the same files directory as the base path; only the temp path
        // differs.
        setupOptions.setWorkingPath(coreBaseDir.getPath());
        setupOptions.setTempPath(coreTempDir.getPath());
        // The stack fix stays off on API 26–27 only.
        int sdk = Build.VERSION.SDK_INT;
        // For example SDK 25 or 33 gives true, SDK 26 or 27 gives false.
        setupOptions.setFixAndroidStack(sdk < Build.VERSION_CODES.O || sdk >= Build.VERSION_CODES.P);
        setupOptions.setLogMaxLines(3000);
        // Core debug logging defaults to off when the "boxvpn_boot" preference is missing.
        boolean debug = silentApp.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE)
                .getBoolean("core_logs_enabled", false);
        setupOptions.setDebug(debug);
        setupOptions.setOomKillerEnabled(true);
        setupOptions.setOomMemoryLimit(AppContextUtils.oomMemoryLimit(silentApp));
        setupOptions.setOomMemoryLimitHeap(true);
        setupOptions.setCrashReportSource("lxbox");

        // Clear the temp directory if the previous launch crashed
        if (Dispatch.hasCrashMarker(baseDir)) {
            Log.i("CrashRecovery", "[§334] previous launch crashed — resetting kernel caches");
            // The cache database is cleared before any temp files are deleted.
            CacheDb.clear();
            File[] files;
            try {
                // listFiles returns null for a missing or unreadable directory; a thrown error is
                // treated the same way, and both lead to the "nothing to clear" log.
                files = tempDir.listFiles();
            } catch (Throwable e) {
                files = null;
            }
            Pair result = null;
            if (files != null) {
                int cleared = 0;
                for (File f : files) {
                    boolean deleted;
                    try {
                        // A deletion that throws counts as not deleted, so one bad entry never
                        // stops the loop.
                        deleted = FileText.deleteRecursively(f);
                    } catch (Throwable e) {
                        deleted = false;
                    }
                    if (deleted) cleared++;
                }
                // first is the number deleted, second the number found: 4 of 5 deleted logs "4/5".
                result = new Pair(cleared, files.length);
            }
            if (result != null) {
                Log.i("CrashRecovery", "[§334] temp dir cleared: " + result.first + "/" + result.second + " (" + tempDir.getAbsolutePath() + ")");
            } else {
                Log.i("CrashRecovery", "[§334] temp dir unreadable or absent — nothing to clear");
            }
        }

        // Setup is called only after any crash cleanup has finished.
        Libbox.setup(setupOptions);
        List<String> toggle = ListUtil.listOf(new String[]{"gso", "ecn"});
        // Each suffix forms a key such as "quic_gso_disabled"; only a stored true disables that
        // QUIC feature, and a false or missing key leaves the core default.
        for (Iterator<String> it = toggle.iterator(); it.hasNext(); ) {
            String suffix = it.next();
            SharedPreferences sp = NativeCacheStore.instance.getPrefs(silentApp);
            String key = "quic_" + suffix + "_disabled";
            boolean disabled = sp.getBoolean(key, false);
            if (disabled) {
                try {
                    if ("gso".equals(suffix)) {
                        Libbox.setQuicGSODisabled(true);
                    } else if ("ecn".equals(suffix)) {
                        Libbox.setQuicECNDisabled(true);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public BoxApplication() {
    }

    @Override
    public final void onCreate() {
        AppScope scope = AppScope.scope;
        super.onCreate();
        instance = this;
        wifiStateCache = new WifiStateCache(this);
        // The ordinal picks the branch: 0 is :bg, 1 is :ui, 2 is any other process.
        int processType = ((ProcessType) ProcessInfo.processType.getValue()).ordinal();
        switch (processType) {
            case 0: { // :bg
                // Created only in :bg, so notifier stays null in other processes.
                notifier = new Notifier(this);
                Dispatch.launch(scope, AppDispatcher.instance, null,
                        new AppLaunchCoroutine(this, null, 0), 2);
                break;
            }
            case 1: { // :ui
                try {
                    SharedPreferences sp = NativeCacheStore.instance.getPrefs(this);
                    // Preference errors are ignored so startup goes on.
                    if (sp.getBoolean("tunnel_revoked", false)) {
                        TunnelRevocationHandler.INSTANCE.handle();
                    }
                } catch (Throwable ignored) {
                }
                Object shortcuts;
                try {
                    // The outcome is wrapped as Unit on success or a FailureWrapper on error; only
                    // a failure is logged, as a warning.
                    QuickShortcuts.refresh(this);
                    shortcuts = Unit.INSTANCE;
                } catch (Throwable e) {
                    shortcuts = new FailureWrapper(e);
                }
                Throwable shortcutsError = Result.exceptionOrNull(shortcuts);
                if (shortcutsError != null) {
                    Logger.warn("QuickShortcuts.refresh failed: ", shortcutsError.getMessage(), "BoxApplication");
                }
                AppDispatcher dispatcher = AppDispatcher.instance;
                Dispatch.launch(scope, dispatcher, null,
                        new AppLaunchCoroutine(this, null, 0), 2);
                Dispatch.launch(scope, dispatcher, null,
                        new BackgroundCoroutine(this, null, 0), 2);
                TaildropStore.init(this);

                try {
                    // Scheduling failures are ignored.
                    BackgroundLauncher.schedule(this, false, true);
                } catch (Throwable ignored) {
                }

                boolean crashed;
                try {
                    // A failed check counts as no crash, so no recovery coroutine is launched.
                    crashed = Dispatch.hasCrashMarker(getFilesDir());
                } catch (Throwable e) {
                    crashed = false;
                }

                if (crashed) {
                    Dispatch.launch(scope, AppDispatcher.instance, null,
                            new ContinuationLambda(2, null, 2), 2);
                }
                // Lifecycle callbacks are registered before CallGuard starts, and only when
                // CallGuard is enabled.
                if (CallGuard.isEnabled()) {
                    this.registerActivityLifecycleCallbacks(new ForegroundTracker(this));
                    CallGuard.instance.start(this, 15000, false);
                }
                break;
            }
            case 2: {
                String name = (String) ProcessInfo.processName.getValue();
                // Such a process keeps only instance and wifiStateCache; nothing else is started.
                Log.e("BoxApplication",
                        "started in an unnamed process '" + name + "' — neither :ui nor :bg");
                break;
            }
            default: {
                // Reached only for an ordinal above 2.
                Preconditions.unreachable();
                break;
            }
        }
    }

}
