/*
 * Routes named calls from the app's UI layer to background work and returns plain values, maps or
 * ServiceErrors that the caller can pass back across the bridge. dispatch is the single entry
 * point: it first offers each call to BgCommandMethods and only falls into its own switch when
 * that returns the UNHANDLED sentinel. Most branches read or write the "boxvpn_boot" preferences,
 * start or stop the tunnel through BoxVpnService, or delegate to the taildrop, OpenConnect, pprof and
 * assistant helpers below. State is shared through static holders such as VpnHolder.state,
 * NotificationStrings and LibboxCallBridge.pendingCalls, so calls from different threads see the
 * same values. Every throwable leaving dispatch is re-thrown unchanged through rethrow, so a
 * ServiceError keeps its code and message.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.vpn.BoxApplication;
import com.zallabex.lxbox.vpn.BoxVpnService;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OpenConnectFormValues;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public abstract class BgMethods {

    /**
     * Allow-list of profile names that the pprofProfile branch accepts; the name is the part of
     * "pathAndQuery" before '?', and anything not in this set is refused before the core is
     * touched.
     */
    public static final Set pprofProfiles = ArrayCopyUtils.toSet(new String[]{"goroutine", "profile", "heap", "allocs", "block", "mutex", "threadcreate"});

    public static final ScopeJob job = new ScopeJob();

    /**
     * Built from the shared job and the background dispatcher, so whatever runs on it is tied to
     * that one job.
     */
    public static final TaskScope scope = CacheDb.createScope(AppContextUtils.combine(BgMethods.job, DispatcherProvider.background));

    /**
     * Runs an assistant request to completion on the calling thread and turns its failures into
     * values rather than exceptions. A ConnectionException becomes {"error": {"code", "message"}}
     * with an empty message when none is given. Any other failure becomes a fixed "core_error" /
     * "Internal error." map, and only the exception's class name is logged. Cancellation is the
     * one case that is thrown, as a ServiceError with code BG_CALL_FAILED, so the caller sees a
     * hard failure instead of an error map.
     */
    public static Object callAssistant(
            Function2 callback) throws ServiceError {
        Map map;
        try {
            // On success the lambda's result is returned as is; the error map below is only
            // reached from the catch blocks.
            return Dispatch.runBlocking(EmptyContext.INSTANCE, new CallbackLambda(callback, null, 1));

        } catch(ConnectionException e) {
            String message = e.getMessage();
            map = Collections.singletonMap("error", MapUtils.mapOf(new ValuePair("code", e.code), new ValuePair("message", message == null ? "" : message)));

        } catch(CancellationException e) {
            throw new ServiceError("BG_CALL_FAILED", "cancelled: the window is gone");

        } catch(Throwable e) {
            Log.w("BgMethods", "assistant call failed: ".concat(e.getClass().getSimpleName()));
            map = Collections.singletonMap("error", MapUtils.mapOf(new ValuePair("code", "core_error"), new ValuePair("message", "Internal error.")));
        }
        return map;
    }

    /**
     * Builds a map of memory figures for this process, all in bytes, preferring the activity
     * manager's per-pid numbers and falling back to Debug counters. A throwing or missing
     * ActivityManager is treated the same as an empty result, so the method never fails for lack
     * of that service. Each summary entry asks memoryStatBytes for the named stat and passes a
     * kilobyte field of MemoryInfo as the fallback, or 0 where MemoryInfo has no matching field.
     */
    public static HashMap collectMemoryInfo(Context context) {
        Object systemService = context.getSystemService("activity");
        ActivityManager am = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

        Object raw;
        if(am != null) {
            try {
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                raw = infos != null && infos.length != 0 ? infos[0] : null;
            } catch(Throwable e) {
                // The failure is kept only so the next step can tell it apart from a real
                // MemoryInfo; it is then discarded as null.
                raw = new FailureWrapper(e);
            }
        } else {
            raw = null;
        }

        Debug.MemoryInfo info = (Debug.MemoryInfo)(raw instanceof FailureWrapper ? null : raw);
        // Fall back to this process's own counters when the per-pid query gave nothing usable
        if(info == null || info.getTotalPss() <= 0) {
            info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
        }

        return MapUtils.hashMapOf(new ValuePair("totalPss",          memoryStatBytes(info, "summary.total-pss", info.getTotalPss())),
                new ValuePair("totalSwap",         memoryStatBytes(info, "summary.total-swap", 0)),
                new ValuePair("javaHeap",          memoryStatBytes(info, "summary.java-heap", info.dalvikPss)),
                new ValuePair("nativeHeap",        memoryStatBytes(info, "summary.native-heap", info.nativePss)),
                new ValuePair("code",              memoryStatBytes(info, "summary.code", 0)),
                new ValuePair("stack",             memoryStatBytes(info, "summary.stack", 0)),
                new ValuePair("graphics",          memoryStatBytes(info, "summary.graphics", 0)),
                new ValuePair("privateOther",      memoryStatBytes(info, "summary.private-other", info.otherPss)),
                new ValuePair("system",            memoryStatBytes(info, "summary.system", 0)),
                new ValuePair("nativeHeapAllocated", Debug.getNativeHeapAllocatedSize()),
                new ValuePair("nativeHeapSize",     Debug.getNativeHeapSize()));
    }

    /**
     * Converts one memory stat from kilobytes to bytes. The stat text is used when it parses as a
     * long greater than zero. Otherwise, including when the text is null, unparseable or "0",
     * fallbackKb is used. For example, "2048" gives 2048 * 1024 = 2097152 bytes, while a null stat
     * with fallbackKb 300 gives 307200. A fallback of 0 yields 0.
     */
    public static final long memoryStatBytes(Debug.MemoryInfo info, String key, int fallbackKb) {
        String rawText = info.getMemoryStat(key);
        Number number;
        if(rawText != null) {
            Long num = NumberUtils.toLongOrNull(rawText);
            if(num != null) {
                number = num;

                long kb;
                if(number.longValue() > 0L) {
                    kb = number.longValue();
                } else {
                    kb = fallbackKb;
                }

                return kb * 1024L;
            }
        }

        // Reached when the stat is missing or not a number; with number fixed at 0 the branch
        // below always takes fallbackKb.
        number = 0L;

        long kb;
        if(number.longValue() > 0L) {
            kb = number.longValue();
        } else {
            kb = fallbackKb;
        }

        return kb * 1024L;
    }

    /**
     * Executes one named method with its argument map and returns the reply value. Boolean.TRUE is
     * the usual acknowledgement for setters. Unknown names end in a ServiceError with code
     * BG_UNKNOWN_METHOD carrying the method name.
     */
    public static Object dispatch(Context context, String method, Map args) throws ServiceError {
        try {
            CallArgs callArgs = new CallArgs(args);
            // Delegation comes first, so a name handled there never reaches the cases below even
            // if one of them has the same name.
            Object handled = BgCommandMethods.handleMethod(context, method, callArgs);
            if(handled != BgCommandMethods.UNHANDLED) {
                return handled;
            }

            switch(method) {
                // Only "gso" and "ecn" are accepted; any other knob, including null, returns false
                // without writing anything. The preference is stored before the native call and
                // whether or not the core is ready. A native failure therefore returns false while
                // the new value stays saved.
                case "setQuicKnob" -> {
                    String knob = (String) callArgs.get("knob");
                    boolean disabled = callArgs.getBoolean("disabled", false);
                    boolean ok = true;
                    if(PluginHelpers.equalsNullable(knob, "gso") || PluginHelpers.equalsNullable(knob, "ecn")) {
                        NativeCacheStore.instance.getPrefs(context).edit().putBoolean("quic_" + knob + "_disabled", disabled).apply();
                        // Without a loaded core there is nothing to update live, so the call
                        // reports success after saving the preference.
                        if(BoxApplication.coreReady) {
                            try {
                                if(knob.equals("gso")) {
                                    Libbox.setQuicGSODisabled(disabled);
                                } else if(knob.equals("ecn")) {
                                    Libbox.setQuicECNDisabled(disabled);
                                }
                            } catch(Throwable t) {
                                Log.e("BgMethods", "setQuicKnob(" + knob + ") failed", t);
                                ok = false;
                            }
                        }
                    } else {
                        ok = false;
                    }

                    return ok;
                }
                // An unsupported or missing tag is stored as "system". On API 33 and later the tag
                // is also pushed through ResourceUtils.pushLocale, and a failure there is only
                // logged. applyLocale runs on every API level so the process picks up the stored
                // tag.
                case "setAppLanguage" -> {
                    String tag = callArgs.getString("tag", "system");
                    if(!ResourceUtils.supportedTags.contains(tag)) {
                        tag = "system";
                    }
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putString("app_language", tag).apply();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Object pushResult;
                        try {
                            ResourceUtils.pushLocale(context, tag);
                            pushResult = Done.INSTANCE;
                        } catch(Throwable t) {
                            pushResult = new FailureWrapper(t);
                        }
                        Throwable error = Result.exceptionOrNull(pushResult);
                        if(error != null) {
                            LogUtils.warnConcat("LocaleManager push failed: ", error.getMessage(), "L10n");
                        }
                    }

                    ResourceUtils.applyLocale(context);
                    return Boolean.TRUE;
                }
                // Reports {"supported": false} below API 33 and also when reading the state
                // throws, so the caller never receives an exception from this branch.
                case "getAppLanguageState" -> {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        return Collections.singletonMap("supported", Boolean.FALSE);
                    }
                    Object state;
                    try {
                        state = ResourceUtils.languageState(context);
                    } catch(Throwable t) {
                        state = new FailureWrapper(t);
                    }
                    if(Result.exceptionOrNull(state) != null) {
                        state = Collections.singletonMap("supported", Boolean.FALSE);
                    }
                    return (Map) state;
                }
                // Failures are logged and rethrown as MEMINFO_FAILED, using the exception message
                // or, when that is null, the exception's class name.
                case "getMemoryInfo" -> {
                    try {
                        return collectMemoryInfo(context);
                    } catch(Throwable e) {
                        Log.e("BgMethods", "getMemoryInfo failed", e);
                        String message = e.getMessage();
                        throw new ServiceError("MEMINFO_FAILED", message == null ? e.getClass().getSimpleName() : message);
                    }
                }
                case "getCoreLogsEnabled" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("core_logs_enabled", false);
                }
                case "setCoreLogsEnabled" -> {
                    boolean enabled = callArgs.getBoolean("enabled", false);
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("core_logs_enabled", enabled).apply();
                    return Boolean.TRUE;
                }
                case "getCoreLogsVerbose" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("core_logs_verbose", false);
                }
                case "setCoreLogsVerbose" -> {
                    boolean enabled = callArgs.getBoolean("enabled", false);
                    // The verbose flag is persisted through the boot helper and also set on
                    // StatusViewModel, so the running view model picks it up without re-reading
                    // preferences.
                    BoxBootHelper.setCoreLogsVerbose(context, enabled);
                    StatusViewModel.verbose = enabled;
                    return Boolean.TRUE;
                }
                case "getLastCoreStop" -> {
                    return PlatformUtils.readLastCoreStop(context);
                }
                case "clearLastCoreStop" -> {
                    try {
                        // Holding the same lock that PlatformUtils exposes for this record keeps
                        // the delete from interleaving with other code that uses that lock around
                        // the file.
                        synchronized(PlatformUtils.lastCoreStopLock) {
                            File file = new File(context.getApplicationContext().getFilesDir(), "last_core_stop.json");
                            if(file.exists()) {
                                file.delete();
                            }
                        }
                    } catch(Throwable t) {
                        // best effort: a leftover record is harmless
                    }
                    return Boolean.TRUE;
                }
                case "clearStaleNotification" -> {
                    // Acts only when the tunnel is stopped and ServiceStarter reports a stale
                    // notification. It starts the service with a dedicated action, so the started
                    // service can handle that notification. A failed start is only logged, and the
                    // call returns TRUE either way.
                    if(VpnHolder.state.status == TunnelStatus.Stopped && ServiceStarter.hasStaleNotification()) {
                        Log.w("BoxVpnService", "[vpn \u00a7430] stale FGS notification from a dead service \u2014 bouncing service so AMS cancels it");
                        Intent intent = new Intent(context, BoxVpnService.class);
                        intent.setAction("com.zallabex.lxbox.ACTION_CLEAR_STALE_NOTIFICATION");
                        Object startResult;
                        try {
                            // API 26 and later need the foreground-start path for a background
                            // start; older levels use a plain startService.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ServiceStarter.startForegroundCompat(context, intent);
                            } else {
                                context.startService(intent);
                            }
                            startResult = Done.INSTANCE;
                        } catch(Throwable t) {
                            startResult = new FailureWrapper(t);
                        }
                        Throwable error = Result.exceptionOrNull(startResult);
                        if(error != null) {
                            Log.w("BoxVpnService", "[vpn \u00a7430] bounce start failed: " + error);
                        }
                    }

                    return Boolean.TRUE;
                }
                case "resetNetwork" -> {
                    Log.d("BoxVpnService", "[vpn] companion.resetNetwork() current status=" + VpnHolder.state.status.name());
                    // setPackage limits delivery to receivers inside this app.
                    context.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_RESET_NETWORK")
                            .setPackage(context.getPackageName()));
                    return Boolean.TRUE;
                }
                case "uiDetached" -> {
                    Emitter.instance.attachToken(context, null);
                    return Boolean.TRUE;
                }
                case "configSaved" -> {
                    NotificationStrings.cachedConfig = null;
                    return Boolean.TRUE;
                }
                case "reloadVPN" -> {
                    BoxVpnService.reload(context);
                    return Boolean.TRUE;
                }
                case "startVpnHeadless" -> {
                    // When the TUN mode is on and VpnService.prepare returns an Intent, the user
                    // has not yet granted VPN consent. The branch then reports needs_consent
                    // instead of starting, because no consent screen can be shown headlessly.
                    if(BoxBootHelper.hasTun(context) && VpnService.prepare(context) != null) {
                        return MapUtils.mapOf(ResultHelpers.pairOf("started", Boolean.FALSE), ResultHelpers.pairOf("needs_consent", Boolean.TRUE));
                    }

                    BoxVpnService.start(context);
                    return MapUtils.mapOf(ResultHelpers.pairOf("started", Boolean.TRUE), ResultHelpers.pairOf("needs_consent", Boolean.FALSE));
                }
                case "startVpnService" -> {
                    BoxVpnService.start(context);
                    return Boolean.TRUE;
                }
                case "stopVPN" -> {
                    return stopVpn(context);
                }
                case "stopVpnNative" -> {
                    BoxVpnService.stopNative(context);
                    return Boolean.TRUE;
                }
                case "forceStopVPN" -> {
                    BoxVpnService.forceStop(context);
                    return Boolean.TRUE;
                }
                // Completes a UI call that the core is waiting on. kind "ok" wraps the value, kind
                // "error" builds an ErrorReply whose code defaults to "error", and any other kind
                // yields EmptyReply. The entry is removed from the pending map so a second reply
                // for the same id finds nothing. The ack is completed before the reply, so any
                // waiter on the ack is released first. An unknown id is ignored and still returns
                // TRUE.
                case "uiCallReply" -> {
                    long id = callArgs.getLong("id", 0L);
                    String kind = callArgs.getString("kind", "");
                    Object value = callArgs.get("value");
                    String code = (String) callArgs.get("code");
                    String message = (String) callArgs.get("message");
                    MatchHolder calls = LibboxCallBridge.pendingCalls;
                    CallReply reply = kind.equals("ok") ? new OkReply(value)
                            : kind.equals("error") ? new ErrorReply(code == null ? "error" : code, message) : EmptyReply.INSTANCE;
                    PendingCall pendingCall = (PendingCall) ((ConcurrentHashMap) calls.entries).remove(Long.valueOf(id));
                    if(pendingCall != null) {
                        pendingCall.ack.complete(Done.INSTANCE);
                        pendingCall.reply.complete(reply);
                    }

                    return Boolean.TRUE;
                }
                case "uiCallAck" -> {
                    long id = callArgs.getLong("id", 0L);
                    // Unlike uiCallReply this reads without removing, so the entry stays in place
                    // for the reply that follows.
                    PendingCall pendingCall = (PendingCall) ((ConcurrentHashMap) LibboxCallBridge.pendingCalls.entries).get(id);
                    if(pendingCall != null) {
                        pendingCall.ack.complete(Done.INSTANCE);
                    }

                    return Boolean.TRUE;
                }
                case "getAllowBypass" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("allow_bypass", false);
                }
                case "getCurrentSessionAllowBypass" -> {
                    // Reports the value captured in the live tunnel state rather than the stored
                    // preference, so it can differ from getAllowBypass until the next session
                    // picks up a change.
                    return VpnHolder.state.allowBypass;
                }
                case "setAllowBypass" -> {
                    BoxBootHelper.setAllowBypass(context, callArgs.getBoolean("enabled", false));
                    return Boolean.TRUE;
                }
                case "getAutoStart" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("auto_start_vpn", false);
                }
                case "setAutoStart" -> {
                    BoxBootHelper.setAutoStartVpn(context, callArgs.getBoolean("enabled", false));
                    return Boolean.TRUE;
                }
                case "getAutoRedirect" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("auto_redirect", false);
                }
                case "setAutoRedirect" -> {
                    boolean enabled = callArgs.getBoolean("enabled", false);
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("auto_redirect", enabled).apply();
                    return Boolean.TRUE;
                }
                case "getKeepOnExit" -> {
                    // Unlike most flags here, keep_vpn_on_exit and the notification_* flags read
                    // as true when never set.
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("keep_vpn_on_exit", true);
                }
                case "setKeepOnExit" -> {
                    boolean enabled = callArgs.getBoolean("enabled", false);
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("keep_vpn_on_exit", enabled).apply();
                    return Boolean.TRUE;
                }
                case "getBackgroundMode" -> {
                    String mode = context.getSharedPreferences("boxvpn_boot", 0).getString("background_mode", "never");
                    // getString can return null when a null was stored under the key, so "never"
                    // is applied again here.
                    return mode != null ? mode : "never";
                }
                case "setBackgroundMode" -> {
                    BoxBootHelper.setBackgroundMode(context, callArgs.getString("mode", "never"));
                    return null;
                }
                case "getMemoryLimit" -> {
                    String limit = context.getSharedPreferences("boxvpn_boot", 0).getString("memory_limit", "auto");
                    return limit != null ? limit : "auto";
                }
                case "setMemoryLimit" -> {
                    // The stored value is applied right after being saved, so the new limit takes
                    // effect without a restart.
                    BoxBootHelper.setMemoryLimit(context, callArgs.getString("value", "auto"));
                    AppContextUtils.applyMemoryLimit(context);
                    return null;
                }
                case "getNotificationStop" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("notification_stop", true);
                }
                case "setNotificationStop" -> {
                    BoxBootHelper.setNotificationStop(context, callArgs.getBoolean("enabled", true));
                    // Each notification setter refreshes the notification so the new setting shows
                    // immediately.
                    BoxVpnService.refreshNotification(context);
                    return Boolean.TRUE;
                }
                case "getNotificationSend" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("notification_send", true);
                }
                case "setNotificationSend" -> {
                    BoxBootHelper.setNotificationSend(context, callArgs.getBoolean("enabled", true));
                    BoxVpnService.refreshNotification(context);
                    return Boolean.TRUE;
                }
                case "getNotificationRestart" -> {
                    return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("notification_restart", true);
                }
                case "setNotificationRestart" -> {
                    boolean enabled = callArgs.getBoolean("enabled", true);
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("notification_restart", enabled).apply();
                    BoxVpnService.refreshNotification(context);
                    return Boolean.TRUE;
                }
                case "getHasTun" -> {
                    return BoxBootHelper.hasTun(context);
                }
                case "setHasTun" -> {
                    boolean enabled = callArgs.getBoolean("enabled", true);
                    context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("has_tun", enabled).apply();
                    return Boolean.TRUE;
                }
                case "setAutomationEnabled" -> {
                    BoxVpnService.setAutomationEnabled(context, callArgs.getBoolean("enabled", false));
                    return Boolean.TRUE;
                }
                case "quitPrepare" -> {
                    // Clears the wish to keep the VPN running before preparing to quit; quitApp
                    // below performs the same two steps before stopping the tunnel.
                    BoxBootHelper.setVpnDesired(context, false);
                    AppContextUtils.prepareQuit(context);
                    return Boolean.TRUE;
                }
                case "quitApp" -> {
                    return quitApp(context);
                }
                case "isVpnHoldingNetwork" -> {
                    return isVpnHoldingNetwork();
                }
                case "isForeignVpnActive" -> {
                    return isForeignVpnActive();
                }
                case "assistantOverview" -> {
                    // Each assistant method uses a different variant number of AssistantLambda,
                    // and all share callAssistant's error-to-map handling.
                    return callAssistant(new AssistantLambda(context, callArgs, null, 1));
                }
                case "assistantListExits" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 2));
                }
                case "assistantFindApps" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 5));
                }
                case "assistantCheckUrl" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 3));
                }
                case "assistantCheckExit" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 4));
                }
                case "assistantAppRoute" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 6));
                }
                case "assistantSelectExit" -> {
                    return callAssistant(new AssistantLambda(context, callArgs, null, 0));
                }
                case "setAutomationActiveState" -> {
                    SharedPreferences prefs = context.getSharedPreferences("lxbox_automation", 0);
                    // A missing node or group is written as null, which SharedPreferences treats
                    // as removing that key.
                    SharedPreferences.Editor editor = prefs.edit()
                            .putString("active_node", (String) callArgs.get("node"))
                            .putString("active_group", (String) callArgs.get("group"));
                    List nodes = (List) callArgs.get("nodes");
                    // The lists are serialized to JSON text only when present; when absent, the
                    // previously stored value is left untouched.
                    if(nodes != null) {
                        editor.putString("all_nodes", new JSONArray(nodes).toString());
                    }

                    List groups = (List) callArgs.get("groups");
                    if(groups != null) {
                        editor.putString("all_groups", new JSONArray(groups).toString());
                    }

                    editor.apply();
                    return Boolean.TRUE;
                }
                case "setAppFunctionsEnabled" -> {
                    AppFunctions.setEnabled(context, callArgs.getBoolean("enabled", false));
                    return Boolean.TRUE;
                }
                case "setNotificationTitle" -> {
                    String title = (String) callArgs.get("title");
                    // A missing title falls back to the app name. The notification is rebuilt only
                    // when the stored title actually changes.
                    if(title == null) {
                        title = context.getString(R.string.app_name);
                    }
                    boolean unchanged = PluginHelpers.equalsNullable(title, NotificationStrings.title);
                    NotificationStrings.title = title;
                    if(!unchanged) {
                        BoxVpnService.refreshNotification(context);
                    }

                    return Boolean.TRUE;
                }
                case "setNotificationText" -> {
                    String text = CallArgs.requireString(callArgs, "text");
                    boolean unchanged = PluginHelpers.equalsNullable(text, NotificationStrings.text);
                    NotificationStrings.text = text;
                    if(!unchanged) {
                        BoxVpnService.refreshNotification(context);
                    }

                    return Boolean.TRUE;
                }
                case "getTunnelUptimeMs" -> {
                    long connectedSince = VpnHolder.state.connectedSinceMs;
                    // Uptime is measured on the elapsedRealtime clock, which the stored start time
                    // is compared against; a start time of 0 or less means not connected and
                    // yields 0. For example, a start at 5000 with the clock now at 65000 gives
                    // 60000 ms.
                    return connectedSince > 0L ? SystemClock.elapsedRealtime() - connectedSince : 0L;
                }
                case "setCoreHangLimit" -> {
                    Number number = (Number) callArgs.get("ms");
                    // A missing "ms" argument is passed on as 0.
                    return ResultHelpers.setCoreHangLimit(context, number != null ? number.longValue() : 0L);
                }
                case "pathMtuProbe" -> {
                    String host = CallArgs.requireString(callArgs, "ip");
                    // getInt takes the default first and the key second. The defaults here are
                    // size 0, timeout 1000 ms and seq 0, while "ip" is required.
                    return PathMtuProber.instance.probe(callArgs.getInt(0, "size"), callArgs.getInt(1000, "timeoutMs"), callArgs.getInt(0, "seq"), host);
                }
                case "pathMtuResolve" -> {
                    // The host is trimmed before resolution, so surrounding whitespace from the UI
                    // does not reach the resolver.
                    return PathMtuProber.resolve(Strings2.trim(CallArgs.requireString(callArgs, "host")).toString());
                }
                case "pathMtuNetwork" -> {
                    return PathMtuProber.network();
                }
                case "tunnelSnapshot" -> {
                    return ResultBase.snapshotToMap(VpnHolder.instance.snapshot());
                }
                case "deleteLegacyPrefs" -> {
                    Object res;
                    try {
                        context.deleteSharedPreferences("lxbox_taildrop");
                        context.deleteSharedPreferences("lxbox_notification_buttons");
                        res = Boolean.TRUE;
                    } catch(Throwable e) {
                        // Any failure while deleting is collapsed to FALSE just below, so the
                        // caller only learns whether both deletions went through.
                        res = new FailureWrapper(e);
                    }
                    if(res instanceof FailureWrapper) {
                        res = Boolean.FALSE;
                    }
                    return res;
                }
                case "taildropSave" -> {
                    String tag = CallArgs.requireString(callArgs, "tag");
                    String name = CallArgs.requireString(callArgs, "name");
                    return saveTaildrop(context, tag, name, (String) callArgs.get("target"));
                }
                case "ccStartOpenConnectCallback" -> {
                    // The OpenConnect branches share one rule: without a manager they answer with
                    // the text "no command client" rather than throwing.
                    OpenConnectManager ccm = OpenConnectHolder.instance;
                    if(ccm == null) {
                        return "no command client";
                    }
                    // The callback port defaults to 8020 when the caller gives none.
                    return ccm.startSsoListener(CallArgs.requireString(callArgs, "tag"), CallArgs.requireString(callArgs, "challenge_id"), callArgs.getInt(8020, "port"), callArgs.getStringList("prefixes"));
                }
                case "ccSubmitOpenConnectForm" -> {
                    List rawValues = (List) callArgs.get("values");
                    Iterable values = rawValues == null ? EmptyList.INSTANCE : rawValues;
                    ArrayList<ValuePair> fields = new ArrayList<>();
                    // Each entry must be a map with a String "key". Entries that are not maps or
                    // lack a string key are skipped, and a missing or non-string "value" becomes
                    // "". For example, [{"key":"user","value":"a"}, {"value":"b"}, 5] yields only
                    // the pair ("user", "a").
                    for(Object item : values) {
                        Map map = item instanceof Map ? (Map) item : null;
                        ValuePair field;
                        if(map != null) {
                            Object keyValue = map.get("key");
                            String key = keyValue instanceof String ? (String) keyValue : null;
                            if(key != null) {
                                Object rawValue = map.get("value");
                                String value = rawValue instanceof String ? (String) rawValue : null;
                                if(value == null) {
                                    value = "";
                                }
                                field = new ValuePair(key, value);
                            } else {
                                field = null;
                            }
                        } else {
                            field = null;
                        }
                        if(field != null) {
                            fields.add(field);
                        }
                    }

                    OpenConnectManager ccm = OpenConnectHolder.instance;
                    if(ccm == null) {
                        return "no command client";
                    }

                    String tag = callArgs.getString("tag", "");
                    String challengeId = callArgs.getString("challenge_id", "");
                    // Besides the manager, a live command client is required. Its absence gives
                    // the same "no command client" answer.
                    CommandClient client = AppLog.ensurePingClient(ccm.commandClientRef);
                    String result;
                    if(client == null) {
                        result = "no command client";
                    } else {
                        // null on success, otherwise the failure message
                        Object outcome = null;
                        try {
                            OpenConnectFormValues formValues = Libbox.newOpenConnectFormValues();
                            for(ValuePair field : fields) {
                                formValues.add((String) field.first, (String) field.second);
                            }
                            client.submitOpenConnectAuthResponse(tag, challengeId,
                                    Libbox.newOpenConnectAuthFormResponse(formValues));
                        } catch(Throwable e) {
                            outcome = new FailureWrapper(e);
                        }
                        Throwable error = Result.exceptionOrNull(outcome);
                        if(error != null) {
                            Log.w("BoxCommandClient", "submitOpenConnectForm failed");
                            // On failure the caller gets the exception message, or "failed" when
                            // it has none; a successful submit leaves outcome null.
                            outcome = error.getMessage();
                            if(outcome == null) {
                                outcome = "failed";
                            }
                        }
                        result = (String) outcome;
                    }
                    return result;
                }
                case "ccTaildropSendBytes" -> {
                    return sendTaildropBytes(context, callArgs);
                }
                case "ccCancelOpenConnectChallenge" -> {
                    OpenConnectManager ccm = OpenConnectHolder.instance;
                    if(ccm == null) {
                        return "no command client";
                    }
                    return ccm.cancelChallenge(CallArgs.requireString(callArgs, "tag"), CallArgs.requireString(callArgs, "challenge_id"));
                }
                case "ccGetOpenConnectStatus" -> {
                    OpenConnectManager ccm = OpenConnectHolder.instance;
                    // Returns null instead of a status when no manager exists.
                    return ccm != null ? ccm.buildState() : null;
                }
                case "ccStopOpenConnectCallback" -> {
                    OpenConnectManager ccm = OpenConnectHolder.instance;
                    if(ccm != null) {
                        ccm.stopSsoListener(false);
                    }

                    return Boolean.TRUE;
                }
                case "pprofProfile" -> {
                    String pathAndQuery = callArgs.getString("pathAndQuery", "goroutine?debug=2");
                    // The profile name is the part before '?'. The default "goroutine?debug=2"
                    // gives "goroutine", which is in the allow-list.
                    String profile = Strings2.substringBefore(pathAndQuery, '?');
                    try {
                        if(!pprofProfiles.contains(profile)) {
                            throw new IllegalArgumentException("unknown pprof profile: ".concat(profile));
                        }

                        // CPU profile length in seconds, taken from "seconds=" and kept within 1..60
                        int seconds = 10;
                        // Only the CPU profile reads "seconds=". For example,
                        // "profile?seconds=120" is clamped to 60, asked of the core as seconds=60,
                        // and gets a timeout of 5000 + 60 * 1000 = 65000 ms. Plain "profile" keeps
                        // 10 seconds and 15000 ms. Every other profile sets seconds to 0 and uses the
                        // flat 5000 ms.
                        if(profile.equals("profile")) {
                            Pattern pattern = Pattern.compile("seconds=(\\d+)");
                            Matcher matcher = pattern.matcher(pathAndQuery);
                            RegexMatch match = null;
                            if(matcher.find(0)) {
                                match = new RegexMatch(matcher, pathAndQuery);
                            }
                            if(match != null) {
                                Integer parsed = NumberUtils.toIntOrNull((String) ((GroupList) match.groupValues()).get(1));
                                if(parsed != null) {
                                    seconds = PluginHelpers.coerceIn(parsed, 1, 60);
                                    pathAndQuery = matcher.replaceFirst("seconds=" + seconds);
                                }
                            }
                        } else {
                            seconds = 0;
                        }

                        int timeoutMs = profile.equals("profile") ? 5000 + seconds * 1000 : 5000;
                        // The core library must be loaded before the profile fetch can run.
                        AppContextUtils.ensureInitialized();
                        return SharedUtils.fetchPProfProfile(timeoutMs, pathAndQuery);
                    } catch(Throwable e) {
                        // Rejected names and fetch failures both end here as PPROF_FAILED,
                        // carrying the exception message or its class name.
                        Log.e("BgMethods", "pprofProfile(" + pathAndQuery + ") failed", e);
                        String message = e.getMessage();
                        throw new ServiceError("PPROF_FAILED", message == null ? e.getClass().getSimpleName() : message);
                    }
                }
                case "taildropSendUris" -> {
                    Iterable uriSpecs = callArgs.getStringList("uris");
                    // The capacity comes from the list size when available, defaulting to 10
                    // otherwise.
                    ArrayList parsed = new ArrayList<>(CollectionUtils.sizeOrDefault(uriSpecs, 10));
                    for(String spec : (Iterable<String>) uriSpecs) {
                        parsed.add(Uri.parse(spec));
                    }

                    // Only URIs that can actually be read are kept. If none remain, the reply is
                    // "cant_read" and no transfer is attempted.
                    ArrayList readable = TaildropStore.readableUris(context, parsed);
                    if(readable.isEmpty()) {
                        return MapUtils.mapOf(ResultHelpers.pairOf("status", "error"), ResultHelpers.pairOf("error", "cant_read"));
                    }

                    // A false return from send is reported as "vpn_off"; on success the reply
                    // carries how many readable files were queued.
                    if(TaildropStore.send(context, CallArgs.requireString(callArgs, "tag"), CallArgs.requireString(callArgs, "peer_id"), CallArgs.requireString(callArgs, "peer_name"), readable, null, 96)) {
                        return MapUtils.mapOf(ResultHelpers.pairOf("status", "started"), ResultHelpers.pairOf("count", readable.size()));
                    }

                    return MapUtils.mapOf(ResultHelpers.pairOf("status", "error"), ResultHelpers.pairOf("error", "vpn_off"));
                }
                case "taildropDismissReceived" -> {
                    TaildropStore.dismissReceived(context, callArgs.getString("tag", ""), callArgs.getString("name", ""));
                    return Boolean.TRUE;
                }
                case "taildropClipState" -> {
                    return ClipState.state(context);
                }
                case "l10nString" -> {
                    return ResourceUtils.localizedString(context, callArgs.getInt(0, "id"));
                }
                case "taildropServiceStats" -> {
                    return AppContextUtils.serviceStats();
                }
                case "taildropBuildServiceFile" -> {
                    List commands = (List) callArgs.get("commands");
                    if(commands == null) {
                        commands = EmptyList.INSTANCE;
                    }
                    TaildropServiceRegistry registry = AppContextUtils.loadServiceRegistry(context);
                    if(registry == null) {
                        return MapUtils.singletonMapOf(ResultHelpers.pairOf("error", "no_registry"));
                    }

                    // The current time and a fresh SecureRandom are passed in so the builder takes
                    // both from its caller. The three known result kinds map to a name-and-bytes
                    // reply, a "too_large" reply with the size and limit, or "unsupported_format".
                    // Any other result throws.
                    ResultBase built = AppContextUtils.buildServiceFile(registry, new JSONArray(commands), System.currentTimeMillis(), new SecureRandom());
                    if(built instanceof ServiceFileBuilt) {
                        ServiceFileBuilt file = (ServiceFileBuilt) built;
                        return MapUtils.mapOf(ResultHelpers.pairOf("name", file.name), ResultHelpers.pairOf("bytes", file.bytes));
                    }
                    if(built instanceof ServiceFileTooLarge) {
                        ServiceFileTooLarge tooLarge = (ServiceFileTooLarge) built;
                        return MapUtils.mapOf(ResultHelpers.pairOf("error", "too_large"), ResultHelpers.pairOf("size", tooLarge.size), ResultHelpers.pairOf("max_bytes", tooLarge.maxBytes));
                    }
                    if(!PluginHelpers.equalsNullable(built, ServiceFileUnsupported.INSTANCE)) {
                        throw new UnknownTaildropFormatException();
                    }

                    return MapUtils.singletonMapOf(ResultHelpers.pairOf("error", "unsupported_format"));
                }
                case "setTaildropTags" -> {
                    // applyTagSettings runs only when the stored tags call returns true and the
                    // device is on API 29 or later; otherwise the call just returns TRUE.
                    if(BoxBootHelper.replaceTaildropTags(context, callArgs.getStringList("commands_off"), callArgs.getStringList("autosave_off"))) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            TaildropStore.applyTagSettings(context);
                        }
                    }

                    return Boolean.TRUE;
                }
                case "retryShortcutRelabel" -> {
                    QuickShortcuts.refresh(context);
                    return Boolean.TRUE;
                }
                default -> {
                    throw new ServiceError("BG_UNKNOWN_METHOD", method);
                }
            }
        } catch(Throwable thrown) {
            // Routing through rethrow lets ServiceError and checked exceptions from the branches
            // leave unchanged, without being wrapped or declared here.
            throw rethrow(thrown);
        }
    }

    /**
     * Tells whether the active network is a VPN run by another app. The check runs only while this
     * app's tunnel is stopped, so during a session the answer is always false. On API 30 and later
     * a VPN network owned by this app's uid is not counted, since getOwnerUid is only available
     * from that level. Any exception from the connectivity queries is logged and read as false.
     */
    public static boolean isForeignVpnActive() {
        if(VpnHolder.state.status == TunnelStatus.Stopped) {
            ConnectivityManager manager = AppContextUtils.connectivityManager();
            try {
                Network activeNetwork = manager.getActiveNetwork();
                if(activeNetwork != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                    // 4 = NetworkCapabilities.TRANSPORT_VPN
                    if(capabilities != null && capabilities.hasTransport(4)) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && capabilities.getOwnerUid() == android.os.Process.myUid()) {
                            Log.d("BgMethods", "[vpn \u00a7361] skipping our own orphaned VPN network (uid=" + capabilities.getOwnerUid() + ")");
                            return false;
                        }

                        return true;
                    }
                }
            } catch(Throwable e) {
                Log.w("BgMethods", "isForeignVpnActive: " + e);
                return false;
            }
        }

        return false;
    }

    /**
     * Same query as isForeignVpnActive but without the owner check, so a leftover VPN network of
     * this app counts as holding the network too. It also returns false whenever the tunnel is not
     * stopped or the query throws.
     */
    public static boolean isVpnHoldingNetwork() {
        if(VpnHolder.state.status == TunnelStatus.Stopped) {
            ConnectivityManager manager = AppContextUtils.connectivityManager();
            try {
                Network activeNetwork = manager.getActiveNetwork();
                if(activeNetwork != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                    if(capabilities != null) {
                        // 4 = NetworkCapabilities.TRANSPORT_VPN
                        return capabilities.hasTransport(4);
                    }
                }
            } catch(Throwable e) {
                Log.w("BgMethods", "isVpnHoldingNetwork: " + e);
                return false;
            }
        }

        return false;
    }

    /**
     * Quits in order: it marks the VPN as no longer wanted, prepares the quit, then blocks until
     * the stop lambda finishes. A throw or a null result both count as the stop not being
     * confirmed, which is only logged. The foreground notification with id 1 is cancelled on a
     * best-effort basis. When BgLifecycle agrees, the final step is posted 150 ms later on the
     * application context, or on the given context if that is null. The return value tells only
     * whether the stop was confirmed.
     */
    public static boolean quitApp(Context context) {
        BoxBootHelper.setVpnDesired(context, false);
        AppContextUtils.prepareQuit(context);

        Object stopped;
        try {
            // Casting a null result to Done keeps it null, so a result that never arrives ends up
            // as done == null below.
            stopped = (Done) Dispatch.runBlocking(EmptyContext.INSTANCE, new VpnStopLambda(context, null, 1));
        } catch(Throwable e) {
            stopped = new FailureWrapper(e);
        }

        Done done = (Done) (stopped instanceof FailureWrapper ? null : stopped);
        if(done == null) {
            Log.w("BgMethods", "[vpn \u00a7639] quitApp: Stopped not reported in 3000ms");
        }

        try {
            Object systemService = AppContextUtils.appContext().getSystemService("notification");
            ((NotificationManager) systemService).cancel(1);
        } catch(Throwable e) {
            // best effort: the notification may already be gone
        }

        if(BgLifecycle.shouldQuit()) {
            BgLifecycle.abandoned = true;
            // stopScheduled is written under BgLifecycle.lock, so other code that takes the same
            // lock sees it together with the abandoned flag set just above.
            synchronized(BgLifecycle.lock) {
                BgLifecycle.stopScheduled = true;
            }

            Context appCtx = context.getApplicationContext();
            Context target = appCtx != null ? appCtx : context;
            BgLifecycle.handler.postDelayed(new BgLifecycleTask(target, 1), 150L);
        }

        return done != null;
    }

    /**
     * Blocks until the stop lambda returns and reports true only when it hands back a Done. A null
     * result is logged as the native side not reporting Stopped. Only Exception is caught here, so
     * an Error still propagates to dispatch.
     */
    public static boolean stopVpn(Context context) {
        Done res;
        try {
            res = (Done) Dispatch.runBlocking(EmptyContext.INSTANCE, new VpnStopLambda(context, null, 3));
            if(res == null) {
                Log.w("BgMethods", "[vpn] stopVPN: 9000ms timeout \u2014 native did not report Stopped");
            }
        } catch(Exception e) {
            Log.e("BgMethods", "[vpn] stopVPN: exception " + e);
            return false;
        }

        return res != null;
    }

    /**
     * Saves a received taildrop file and reports where it went. With no tree URI it saves to the
     * default location ("downloads"), receives the saved Uri through an AtomicReference and reads
     * back the name actually used on disk, falling back to the requested name. With a tree URI it
     * saves into that document tree and returns an empty name. TaildropStore.save returns null on
     * success or an error text. A thrown exception becomes its message or "failed". Only a
     * successful save dismisses the received entry.
     */
    public static Map saveTaildrop(Context context, String tag, String name, String treeUri) {
        Uri tree = treeUri != null ? Uri.parse(treeUri) : null;

        Object result;
        try {
            if (tree == null) {
                AtomicReference savedUri = new AtomicReference<>(null);
                String errResult = TaildropStore.save(context, tag, name, null, savedUri);
                Uri saved = (Uri) savedUri.get();
                String diskName;
                if (saved != null) {
                    diskName = TaildropStore.displayName(context, saved);
                    // The display-name lookup can fail even after a successful save, so the
                    // requested name is used in that case.
                    if (diskName == null) diskName = name;
                } else {
                    diskName = null;
                }
                result = new ValuePair(errResult, diskName);
            } else {
                String errorName = TaildropStore.save(context, tag, name, tree, null);
                result = new ValuePair(errorName, null);
            }
        } catch (Throwable th) {
            result = new FailureWrapper(th);
        }

        Throwable throwable = Result.exceptionOrNull(result);
        if (throwable != null) {
            String message = throwable.getMessage();
            result = new ValuePair(message == null ? "failed" : message, null);
        }
        ValuePair ap = (ValuePair) result;
        String error = (String) ap.first;
        String fileName = (String) ap.second;

        if (error == null) {
            TaildropStore.dismissReceived(context, tag, name);
        }

        Map map;
        if (error == null) {
            ValuePair pair1 = new ValuePair("status", "saved");
            String where = tree == null ? "downloads" : "document";
            ValuePair pair2 = new ValuePair("where", where);
            String nameVal = fileName != null ? fileName : "";
            map = MapUtils.mapOf(pair1, pair2, new ValuePair("name", nameVal));
        } else {
            map = MapUtils.mapOf(new ValuePair("status", "error"), new ValuePair("error", error));
        }

        return map;
    }

    /**
     * Sends one in-memory file to a peer and waits, up to "wait_ms" (default 60000), for its
     * outcome. Text takes precedence over bytes. Text is sent as a UTF-8 "note-<time>.txt" file
     * whose length is counted in bytes, so "héllo" counts as 6. Raw bytes need a non-empty "name".
     * A missing file, tag or peer id returns "bad arguments", and a refused send returns
     * "vpn_off".
     */
    public static Map sendTaildropBytes(Context context,
            CallArgs callArgs) throws InterruptedException {

        String tag = callArgs.getString("tag", "");
        String peerId = callArgs.getString("peer_id", "");
        String peerName = callArgs.getString("peer_name", "");
        String text = (String) callArgs.get("text");
        String fileName = callArgs.getString("name", "");
        long waitMs = callArgs.getLong("wait_ms", 60000L);
        byte[] bytes = (byte[]) callArgs.get("bytes");

        TaildropFile file;
        if(text != null) {
            Date date = new Date();
            byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
            // The timestamp uses Locale.US so the digits and pattern stay the same whatever the
            // device language is.
            file = new TaildropFile(StringJoin.concat("note-", new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.US).format(date), ".txt"),
                    textBytes.length, new ByteArrayInputStream(textBytes));
        } else if (bytes != null && fileName.length() > 0) {
            file = new TaildropFile(fileName, bytes.length, new ByteArrayInputStream(bytes));
        } else {
            file = null;
        }

        if (file == null || tag.length() == 0 || peerId.length() == 0) {
            return MapUtils.mapOf(new ValuePair("status", "error"), new ValuePair("error", "bad arguments"));
        }

        String submittedName = file.name;
        // The callback stores a status/error pair in done and then counts the latch down, so done
        // is only read after await returns true.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference done = new AtomicReference<>(null);

        boolean started = TaildropStore.send(context, tag, peerId, peerName,
                AppContextUtils.singleFileList(file),
                new TaggedCallback(2, done, latch), 32);

        if (!started) {
            return MapUtils.mapOf(new ValuePair("status", "error"), new ValuePair("error", "vpn_off"), new ValuePair("name", submittedName));
        }

        boolean finished = latch.await(waitMs, TimeUnit.MILLISECONDS);
        // When the wait runs out, the reply is "in_progress" with the submitted name instead of an
        // error.
        if (!finished) {
            return MapUtils.mapOf(new ValuePair("status", "in_progress"), new ValuePair("name", submittedName));
        }

        ValuePair res = (ValuePair) done.get();
        String resultStatus = (String) res.first;
        String resultError = (String) res.second;
        // A null error from the callback is sent back as an empty string so the map never holds a
        // null error value.
        return MapUtils.mapOf(new ValuePair("status", resultStatus), new ValuePair("error", resultError != null ? resultError : ""), new ValuePair("name", submittedName));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable passes through
        // unchanged. With T inferred as RuntimeException at the call site, callers need no throws
        // clause. The RuntimeException return type exists only so callers can write "throw
        // rethrow(e)" and have the compiler treat the path as ended; the method never actually
        // returns.
        throw (T) throwable;
    }
}
