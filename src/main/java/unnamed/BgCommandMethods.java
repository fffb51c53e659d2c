/*
 * Turns named method-channel calls into work against the running VPN service, the libbox core and
 * the probe manager, and returns a result the channel can send back. handleMethod is the single
 * entry point: it switches on the method name, looks up a service through getActiveClient,
 * getConnectedClient or BoxServiceHolder.activeService, reads typed arguments from CallArgs, and
 * then calls the service directly, posts a task to the service's dispatcher, or queues a task on
 * the shared executor. Errors reach the caller in one of three shapes: a thrown ServiceError, a map
 * with an "error" key, or a null or error string, depending on the case. Names this class does not
 * handle return the UNHANDLED sentinel so the caller can tell them apart from a real null result.
 * The shared state is the executor, the lock around Libbox.inspectRuleSet, and the core version
 * cached in SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.GetURLResult;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.StringBox;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bridge-методы группы command+connect: обработка вызовов method-channel.
 */
public abstract class BgCommandMethods {

    // sentinel: возвращается, если метод не обрабатывается здесь (отличаем от legit null-результата)
    public static final Object UNHANDLED = new Object();

    // Сериализует вызовы Libbox.inspectRuleSet.
    public static final Object inspectLock = new Object();

    // Пул для фоновых command-задач.
    public static final ExecutorService executor =
            Executors.newCachedThreadPool(new WorkerThreadFactory(0));

    // Запуск command-задачи на воркере пула.
    public static void runAsync(BoxTask task) {
        // Each task is wrapped in a LaneTask before it reaches the cached pool, which starts a new
        // thread when none is idle and reuses idle ones. Callers return at once and never see the
        // task's result or exceptions.
        executor.execute(new LaneTask(task, 1));
    }

    /** Версия ядра с кэшем в prefs; ключ кэша — lastUpdateTime пакета. При ошибке — пустая строка. */
    public static String loadCoreVersion(Context ctx) {
        // The package's last-update time is the cache key, so the cached version stays valid until
        // the app is reinstalled or updated. For example, a stored stamp of 5000 matches an
        // unchanged lastUpdateTime of 5000 and the stored string is returned; after an update the
        // stamps differ and the core is queried again.
        long upd;
        try {
            upd = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
        } catch (Throwable e) {
            // If the package lookup fails, every call uses the stamp 0, so the cache still works,
            // keyed to that constant.
            upd = 0L;
        }
        // The cache is read only while BoxApplication.coreReady is false; once the core is ready,
        // Libbox.version() is always called and the cached value is refreshed.
        if (!BoxApplication.coreReady) {
            SharedPreferences prefs = NativeCacheStore.instance.getPrefs(ctx);
            // The default of -1 means a first run with no stored stamp never matches a real
            // lastUpdateTime, so the cache misses.
            if (prefs.getLong("core_version_stamp", -1L) == upd) {
                String cached = prefs.getString("core_version", null);
                if (cached != null && cached.length() > 0) {
                    return cached;
                }
            }
        }
        String fresh;
        try {
            // The core must be initialized before any Libbox call; formatConfig, inspectRuleSet
            // and checkConfig also follow this order.
            AppContextUtils.ensureInitialized();
            fresh = Libbox.version();
            // The stamp and the version are written in one editor commit, so a later read never
            // sees a new stamp paired with an old version.
            NativeCacheStore.instance.getPrefs(ctx).edit()
                    .putLong("core_version_stamp", upd)
                    .putString("core_version", fresh).apply();
        } catch (Throwable e) {
            Log.e("BgCcMethods", "getCoreVersion failed", e);
            // On failure nothing is cached, so the next call tries the core again instead of
            // keeping the empty result.
            fresh = "";
        }
        return fresh;
    }

    // Последний известный сервис, без проверки подключения.
    public static BoxService getActiveClient() { return (BoxService) BoxServiceHolder.serviceHolder.service; }

    // Только подключённый сервис (или null).
    public static BoxService getConnectedClient() { return BoxServiceHolder.activeService(); }

    /** Возвращает результат для method (null = notImplemented), либо UNHANDLED если метод не наш. */
    public static Object handleMethod(Context appCtx, String method, CallArgs args) throws InterruptedException, ServiceError {
        // Probe calls (names starting with "probe" as matched by Strings.startsWith),
        // formatConfig, checkConfig and inspectRuleSet record the current elapsedRealtime in
        // BoxApplication.startedAtMs before they are dispatched.
        if (Strings.startsWith(method, "probe", false) || method.equals("formatConfig") || method.equals("checkConfig") || method.equals("inspectRuleSet")) {
            BoxApplication.startedAtMs = SystemClock.elapsedRealtime();
        }
        // getConnectedClient and BoxServiceHolder.activeService return the same value here, so
        // cases that use either one run only while a service is connected. The stop, pause and
        // disconnect cases use getActiveClient, so they still reach the last known service after
        // it stops being connected.
        switch (method) {

            case "ccGetUrlViaOutbound": {
                var urlClient = getConnectedClient();
                // A missing connection is reported as a map with an "error" key rather than a
                // thrown error, so the caller reads errors from the same result shape it uses for
                // success.
                if (urlClient == null) return MapUtils.singletonMapOf(new ValuePair("error", "not connected"));
                String guTag = CallArgs.getString(args, "tag");
                String guLink = CallArgs.getString(args, "link");
                // optInt takes the default first and the key second, the reverse of optString(key,
                // default). A missing timeoutMs or maxBytes becomes 0 here.
                int guTimeoutMs = args.optInt(0, "timeoutMs");
                int guMaxBytes = args.optInt(0, "maxBytes");
                String guUa = CallArgs.getString(args, "userAgent");
                return urlClient.getUrlViaOutbound(guTag, AppLog.nestedStringLists(args.getList("headers")), guTimeoutMs, guMaxBytes, guLink, guUa);
            }
            case "ccGetPool": {
                var routeClient = getConnectedClient();
                // With no connected service the result is null, which the caller receives the same
                // way as any other null result.
                return routeClient != null ? routeClient.getPool(CallArgs.getString(args, "tag")) : null;
            }
            case "ccGetGroups": {
                var routeClient = getConnectedClient();
                return routeClient != null ? routeClient.getGroups() : null;
            }
            case "ccGetGroup": {
                var watchdogClient = BoxServiceHolder.activeService();
                if (watchdogClient == null) return null;
                String groupTag = args.optString("tag", "");
                // The group is read through the command client that ensurePingClient returns for
                // commandClientRef, not through a method on the service itself.
                return AppLog.getGroupMap(AppLog.ensurePingClient(watchdogClient.commandClientRef), groupTag);
            }
            case "ccGetRules": {
                var watchdogClient = BoxServiceHolder.activeService();
                return watchdogClient != null ? watchdogClient.getRules() : null;
            }
            case "ccGetEffectiveConfig": {
                // Пустой ответ или ошибка → null.
                var watchdogClient = BoxServiceHolder.activeService();
                if (watchdogClient == null) return null;
                // ensurePingClient can return null; the log message here treats that as the client
                // being paused or down, so the case returns null instead of calling the core.
                CommandClient ecCc = AppLog.ensurePingClient(watchdogClient.commandClientRef);
                if (ecCc == null) {
                    Log.w("BoxCommandClient", "getEffectiveConfig: no command client (paused/down)");
                    return null;
                }
                String cfg = null;
                try {
                    String s = ecCc.getEffectiveConfig().content();
                    // An empty content string is turned into null, so the caller sees a single
                    // "nothing" value whether the core sent nothing or the call threw.
                    cfg = s.length() > 0 ? s : null;
                } catch (Throwable e) {
                    Log.d("BoxCommandClient", "getEffectiveConfig unavailable: " + e.getMessage());
                }
                return cfg;
            }
            case "ccGetOutboundConfig": {
                // Пустой ответ или ошибка → null.
                var watchdogClient = BoxServiceHolder.activeService();
                if (watchdogClient == null) return null;
                // A missing tag becomes the empty string, and that empty tag is still passed on to
                // getOutboundConfig.
                String tag = args.optString("tag", "");
                CommandClient ocCc = AppLog.ensurePingClient(watchdogClient.commandClientRef);
                if (ocCc == null) {
                    Log.w("BoxCommandClient", "getOutboundConfig: no command client (paused/down)");
                    return null;
                }
                String node = null;
                try {
                    String s = ocCc.getOutboundConfig(tag).content();
                    node = s.length() > 0 ? s : null;
                } catch (Throwable e) {
                    Log.d("BoxCommandClient", "getOutboundConfig(" + tag + ") unavailable: " + e.getMessage());
                }
                return node;
            }
            case "ccSelectOutbound": {
                var switchClient = getConnectedClient();
                // Selecting an outbound without a connected service returns false instead of null,
                // in line with the other boolean-returning cases.
                return switchClient != null ? switchClient.selectOutbound(CallArgs.getString(args, "group"), CallArgs.getString(args, "tag")) : false;
            }
            case "ccCloseConnections": {
                var resetClient = getConnectedClient();
                return resetClient != null ? resetClient.closeConnections() : false;
            }
            case "ccCloseConnection": {
                // Закрытие одного соединения по id; false при отсутствии клиента или ошибке.
                var drainCloseClient = getConnectedClient();
                if (drainCloseClient != null) {
                    var ccArgsId = CallArgs.getString(args, "id");
                    // The id is read before the command client is checked, but it is only used
                    // once a client is available. Both a missing client and a failed
                    // closeConnection return false; true means the core accepted the call without
                    // throwing.
                    CommandClient ccDrainClient = AppLog.ensurePingClient(drainCloseClient.commandClientRef);
                    if (ccDrainClient == null) {
                        Log.w("BoxCommandClient", "closeConnection: no command client (paused/down)");
                        return false;
                    }
                    try {
                        ccDrainClient.closeConnection(ccArgsId);
                        return true;
                    } catch (Throwable e) {
                        Logger.log("closeConnection failed: ", e.getMessage(), "BoxCommandClient");
                        return false;
                    }
                }
                return false;
            }
            case "ccGetOutbounds": {
                var watchdogClient = getConnectedClient();
                return watchdogClient != null ? watchdogClient.getOutbounds() : null;
            }
            case "ccUrlTestGroup": {
                var urlTaskClient2 = getConnectedClient();
                // Like selectOutbound, a missing service gives false, so the caller always
                // receives a boolean.
                return urlTaskClient2 != null ? urlTaskClient2.urlTestGroup(CallArgs.getString(args, "tag")) : false;
            }
            case "ccUrlTestOutbound": {
                var urlTaskClient = getConnectedClient();
                // The no-connection result has the same keys as a measured result, delay 0 plus an
                // error, so the caller can read both the same way.
                if (urlTaskClient == null) return MapUtils.mapOf(new ValuePair("delay", 0), new ValuePair("error", "not connected"));
                String ouTag = CallArgs.getString(args, "tag"), ouLink = CallArgs.getString(args, "link");
                int ouTimeoutMs = args.optInt(0, "timeoutMs");
                return urlTaskClient.urlTestOutbound(ouTimeoutMs, ouTag, ouLink);
            }
            case "ccClearDnsCache": {
                var clearClient = getConnectedClient();
                // Without a service a map with the error "not_running" is built locally, so a
                // disconnected state and a core-side error both reach the caller as the same
                // ServiceError.
                Map dynamicDnsConfig = clearClient != null ? clearClient.clearDnsCache() : MapUtils.singletonMapOf(new ValuePair("error", "not_running"));
                String dnsError = (String) dynamicDnsConfig.get("error");
                // The message may be null when the map has no "message" key. Success is reported
                // only as true; the map's other content is dropped.
                if (dnsError != null) throw new ServiceError(dnsError, (String) dynamicDnsConfig.get("message"));
                return true;
            }

            case "ccSetStatusFast": {
                var fastClient = BoxServiceHolder.activeService();
                if (fastClient != null) {
                    boolean fast = args.optBoolean("fast", false);
                    // The status change runs later on the service's dispatcher under the key
                    // "setStatusFast"; the channel call returns true before it runs, and true even
                    // when no service exists.
                    fastClient.dispatcher.post("setStatusFast", new StatusFastTask(fast, fastClient));
                }
                // true only confirms the call was accepted, not that the dispatcher ran the task.
                return true;
            }
            case "ccConnectScreen": {
                var screenClient = getConnectedClient();
                if (screenClient != null) screenClient.connectScreen();
                return true;
            }
            case "ccDisconnectProfiler": {
                var profilerClient = getActiveClient();
                // BoxCommandTask is built with a numeric selector; this case and ccResyncForReopen
                // both post selector 15 under "disconnectProfiler".
                if (profilerClient != null) profilerClient.dispatcher.post("disconnectProfiler", new BoxCommandTask(profilerClient, 15));
                return true;
            }
            case "ccPauseClients": {
                var pauseWdClient = getActiveClient();
                if (pauseWdClient != null) {
                    // Two tasks are posted one after another, status first and then screen, each
                    // under its own key.
                    pauseWdClient.dispatcher.post("pauseStatus", new BoxCommandTask(pauseWdClient, 11));
                    pauseWdClient.dispatcher.post("pauseScreen", new BoxCommandTask(pauseWdClient, 12));
                }
                return true;
            }
            case "ccDisconnectScreen": {
                var offsetClient = getActiveClient();
                if (offsetClient != null) offsetClient.dispatcher.post("disconnectScreen", new BoxCommandTask(offsetClient, 10));
                return true;
            }
            case "ccResumeClients": {
                var resumeClient = getConnectedClient();
                if (resumeClient != null) { resumeClient.resumeStatus(); resumeClient.resumeScreen(); }
                return true;
            }
            case "ccResyncForReopen": {
                var resyncClient = getConnectedClient();
                if (resyncClient != null) {
                    // The resync task is posted before the profiler disconnect, so the dispatcher
                    // receives them in that order.
                    resyncClient.dispatcher.post("resyncForReopen", new BoxCommandTask(resyncClient, 5));
                    resyncClient.dispatcher.post("disconnectProfiler", new BoxCommandTask(resyncClient, 15));
                }
                return true;
            }
            case "ccCancelPing": {
                var cancelClient = getActiveClient();
                if (cancelClient != null) {
                    // The cancel runs on a new daemon thread, so it never blocks the channel
                    // caller and does not keep the process alive.
                    Thread cancelThread = new Thread(new TaskDispatcher(cancelClient, 6), "lxbox-cc-cancel");
                    cancelThread.setDaemon(true);
                    cancelThread.start();
                }
                return true;
            }
            case "ccStartConnectionTest": {
                // fire-and-forget: задача уходит в пул.
                var connTestClient = getConnectedClient();
                // All arguments are read before the client check, but they are used only if a
                // connected service exists.
                String ctTarget = CallArgs.getString(args, "link"), ctPackageName = CallArgs.getString(args, "package_name");
                int ctDepth = args.optInt(0, "depth"); boolean ctFresh = args.optBoolean("fresh", false);
                String ctUa = CallArgs.getString(args, "user_agent");
                int ctReadMax = args.optInt(0, "max_bytes");
                List ctHdrs = AppLog.nestedStringLists(args.getList("headers"));
                if (connTestClient != null) runAsync(new ConnectionTestTask(connTestClient, ctTarget, ctPackageName, ctDepth, ctFresh, ctUa, ctReadMax, ctHdrs));
                // The boolean tells the caller whether a test was queued; the test's own outcome
                // is never returned here.
                return connTestClient != null;
            }
            case "ccStopConnectionTest": {
                var trackHostClient = getActiveClient();
                if (trackHostClient != null) runAsync(new BoxCommandTask(trackHostClient, 3));
                return true;
            }
            case "ccStartTaildropInbox": {
                var driverClient = BoxServiceHolder.activeService();
                String startInboxTag = args.optString("tag", "");
                // ClientArgTask gets selector 1 and the tag, which defaults to the empty string
                // when absent.
                if (driverClient != null) runAsync(new ClientArgTask(1, driverClient, startInboxTag));
                return driverClient != null;
            }
            case "ccStopTaildropInbox": {
                var taildropClient = getActiveClient();
                if (taildropClient != null) runAsync(new BoxCommandTask(taildropClient, 4));
                return true;
            }


            case "ccSetEndpointEnabled": {
                var setEpClient = getConnectedClient();
                // A missing "enabled" argument defaults to true. Without a service, noClientResult
                // supplies the error "error" and the message "no command client", which are thrown
                // like a core error.
                Map endpointState = setEpClient != null ? setEpClient.setEndpointEnabled(CallArgs.getString(args, "tag"), args.optBoolean("enabled", true)) : noClientResult();
                String epError = (String) endpointState.get("error");
                if (epError != null) throw new ServiceError(epError, (String) endpointState.get("message"));
                String state = (String) endpointState.get("state");
                // A successful reply with no "state" key comes back as the empty string, never
                // null.
                return state == null ? "" : state;
            }
            case "ccGetImpairStatus":
            case "ccScheduleImpair":
            case "ccSetImpair": {
                var impairClient = getConnectedClient();
                Map impairResult = null;
                // All three impair methods share one client lookup and one unwrapContent; the
                // inner switch only picks which service call fills impairResult. With no client,
                // impairResult stays null and unwrapContent returns null.
                if (impairClient != null) switch (method) {
                    case "ccScheduleImpair":
                        impairResult = impairClient.scheduleImpair(CallArgs.getString(args, "tag"), CallArgs.getString(args, "entries"), CallArgs.getString(args, "start"), CallArgs.getString(args, "repeat"));
                        break;
                    case "ccSetImpair":
                        impairResult = impairClient.setImpair(CallArgs.getString(args, "tag"), CallArgs.getString(args, "entry"));
                        break;
                    default: // ccGetImpairStatus
                        impairResult = impairClient.getImpairStatus(CallArgs.getString(args, "tag"));
                        break;
                }
                return unwrapContent(impairResult);
            }
            case "ccConnectProfiler": {
                var identifiedClient = getConnectedClient();
                if (identifiedClient != null) identifiedClient.connectProfiler();
                return true;
            }
            case "ccGetDnsGroups": {
                var dnsClient = BoxServiceHolder.activeService();
                return dnsClient != null ? dnsClient.getDnsGroups() : null;
            }


            case "ccGetWireGuardStatus": {
                var wireGuardClient = getConnectedClient();
                Map wireGuardResult = wireGuardClient != null ? wireGuardClient.getWireGuardStatus(CallArgs.getString(args, "tag")) : noClientResult();
                // The error and message are converted with toString instead of cast, so non-String
                // values in the map do not cause a ClassCastException. On success the whole status
                // map is returned unchanged.
                Object wgError = wireGuardResult.get("error");
                if (wgError != null) {
                    String wgCode = wgError.toString();
                    Object wgMessage = wireGuardResult.get("message");
                    throw new ServiceError(wgCode, wgMessage != null ? wgMessage.toString() : null);
                }
                return wireGuardResult;
            }
            case "ccTaildropMarkRead":
            case "ccTaildropDelete":
            case "ccTaildropCancelReceiving": {
                var taildropWdClient = getConnectedClient();
                String fileTag = CallArgs.getString(args, "tag"), fileName = CallArgs.getString(args, "name");
                // These calls report a missing service as a plain error string, and the service
                // calls below also return an error string or null, so null means success.
                if (taildropWdClient == null) return "no command client";
                if (method.equals("ccTaildropDelete")) {
                    String deleteError = taildropWdClient.taildropDelete(fileTag, fileName);
                    // локальная копия удаляется только после успешного удаления в ядре
                    if (deleteError == null) Data.delete(appCtx, fileTag, fileName);
                    return deleteError;
                }
                if (method.equals("ccTaildropCancelReceiving")) {
                    // Cancelling a transfer needs sender_id in addition to the tag and file name.
                    return taildropWdClient.taildropCancelReceiving(fileTag, CallArgs.getString(args, "sender_id"), fileName);
                }
                // Marking as read uses only the tag; the name argument is read but not passed on
                // here.
                return taildropWdClient.taildropMarkRead(fileTag);
            }
            case "ccStartTailscaleStatus": {
                var tailscaleClient = getConnectedClient();
                if (tailscaleClient != null) runAsync(new BoxCommandTask(tailscaleClient, 0));
                // Returns whether the status task was queued, not whether status streaming
                // started.
                return tailscaleClient != null;
            }
            case "ccTaildropInboxSnapshot": {
                // Снимок входящих файлов, дополненный SHA-256 локальных копий.
                var taildropSnapClient = BoxServiceHolder.activeService();
                String snapTag = args.optString("tag", "");
                // Without a service or with an empty tag the result is null, and no snapshot is
                // fetched.
                if (taildropSnapClient == null || snapTag.length() == 0) return null;
                Map snap = AppLog.fetchTaildropInboxOnce(snapTag);
                if (snap == null) return null;
                // The directory mapping JSON is kept in TaildropDirs.cachedJson after the first
                // successful read, so later snapshots skip the file.
                String dirsJson = TaildropDirs.cachedJson;
                if (dirsJson == null) {
                    dirsJson = AppContextUtils.readTextOrNull(AppContextUtils.taildropDirsFile());
                    if (dirsJson == null) {
                        // A missing or unreadable file falls back to an empty object and is not
                        // cached, so the next snapshot tries to read the file again.
                        dirsJson = "{}";
                    } else {
                        TaildropDirs.cachedJson = dirsJson;
                    }
                }
                // The first parsed pair whose key equals the tag wins; later duplicates are
                // ignored. With no match, jailDir stays null and every file gets an empty hash.
                Iterator dirIterator = Data.parseDirectories(dirsJson).iterator();
                ValuePair dirEntry = null;
                while (dirIterator.hasNext()) {
                    ValuePair candidate = (ValuePair) dirIterator.next();
                    if (AppLog.equalsNullable(candidate.first, snapTag)) {
                        dirEntry = candidate;
                        break;
                    }
                }
                String jailDir = dirEntry != null ? (String) dirEntry.second : null;
                Object filesIn = snap.get("files");
                // A "files" value that is missing or not a List is treated as an empty list, so
                // the result still holds an empty "files" entry.
                Iterable senders = filesIn instanceof List ? (List) filesIn : null;
                if (senders == null) senders = EmptyList.INSTANCE;
                var enriched = new ArrayList<>(CollectionSizes.orDefault(senders, 10));
                for (Map f : (Iterable<Map>) senders) {
                    Object nameObj = f.get("name");
                    String fname = nameObj instanceof String ? (String) nameObj : null;
                    if (fname == null) fname = "";
                    String hashHex = "";
                    // A hash is attempted only when there is a directory for the tag and a
                    // non-empty name, because a blank name would resolve to the directory itself.
                    if (jailDir != null && fname.length() != 0) {
                        File file = new File(jailDir, fname);
                        try {
                            if (file.isFile()) {
                                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                                try (FileInputStream fis = new FileInputStream(file)) {
                                    // The file is read through a 64 KiB buffer and fed to the
                                    // digest in chunks, so large files are never held fully in
                                    // memory; only the first n bytes of each read are hashed.
                                    byte[] buf = new byte[65536];
                                    while (true) {
                                        int n = fis.read(buf);
                                        if (n < 0) break;
                                        sha256.update(buf, 0, n);
                                    }
                                }
                                // The 32 digest bytes are formatted by FormatFunction(2) and
                                // joined with no separator.
                                hashHex = (String) ArrayCopyUtils.joinToString(sha256.digest(), "", new FormatFunction(2), 30);
                            }
                        } catch (Throwable e) {
                            // Any failure (missing file, read error, algorithm lookup) leaves the
                            // hash empty instead of failing the whole snapshot.
                            hashHex = "";
                        }
                    }
                    // Each file entry is copied with a "sha256" key added, so the caller always
                    // sees that key, empty when no local copy could be hashed.
                    enriched.add(MapUtils.plus(f, new ValuePair("sha256", hashHex)));
                }
                // The snapshot's other keys are kept, and only "files" is replaced by the enriched
                // list.
                return MapUtils.plus(snap, new ValuePair("files", enriched));
            }
            case "ccStopTailscaleStatus": {
                var stopClient = getActiveClient();
                if (stopClient != null) runAsync(new BoxCommandTask(stopClient, 1));
                return true;
            }
            case "ccGetTailscaleStatus": {
                var tailscaleWDClient = getConnectedClient();
                if (tailscaleWDClient == null) return null;
                try {
                    return tailscaleWDClient.getTailscaleStatus(CallArgs.getString(args, "tag"));
                } catch (UnsupportedOperationException e) {
                    throw new ServiceError("unimplemented", null);
                } catch (Throwable e) {
                    return null;
                }
            }
            case "ccStartTailscalePing": {
                var driverClient = getConnectedClient();
                String ipnTag = CallArgs.getString(args, "tag");
                String peerIp = CallArgs.getString(args, "peer_ip");
                // ClientPairArgTask gets selector 3 followed by the peer IP and then the tag, an
                // order different from how the arguments are read.
                if (driverClient != null) runAsync(new ClientPairArgTask(3, driverClient, peerIp, ipnTag));
                return driverClient != null;
            }
            case "ccStopTailscalePing": {
                var trackHostClient = getActiveClient();
                if (trackHostClient != null) runAsync(new BoxCommandTask(trackHostClient, 2));
                return true;
            }

            case "ccTailscaleLogin": {
                var loginClient = getConnectedClient();
                Map localLogin = loginClient == null ? noClientResult() : loginClient.tailscaleLogin(CallArgs.getString(args, "tag"), CallArgs.getString(args, "auth_key"));
                // Any non-null map, from the service or from noClientResult, counts as failure and
                // is thrown, with the code "error" used when the map has no "error" key; only a
                // null reply from tailscaleLogin reaches the null success result.
                if (localLogin != null) {
                    String loginError = (String) localLogin.get("error");
                    String loginErrorCode = loginError == null ? "error" : loginError;
                    throw new ServiceError(loginErrorCode, (String) localLogin.get("message"));
                }
                return null;               // success → channel result: null
            }


            case "ccGetRunningConfig": {
                var runningConfigClient = getConnectedClient();
                return runningConfigClient != null ? runningConfigClient.getRunningConfig() : null;
            }

            case "ccStunTest": {
                var connectedClient = BoxServiceHolder.activeService();
                // The STUN test runs through stunClientRef, not commandClientRef, so it does not
                // depend on the client used by the other command cases.
                if (connectedClient == null) return Collections.singletonMap("error", "not connected");
                String serverStr = args.optString("server", ""), stunTag = args.optString("tag", "");
                int stunTimeoutMs = args.optInt(0, "timeoutMs");
                var stunClient = AppLog.ensurePingClient(connectedClient.stunClientRef);
                if (stunClient == null) return Collections.singletonMap("error", "command client not connected");
                return StunTestManager.runStunTest(stunClient, serverStr, stunTag, stunTimeoutMs);
            }
            case "ccStopStunTest": {
                StunTestManager.cancelActiveTest();
                return true;
            }
            case "ccNetworkQualityTest": {
                var qualityClient = BoxServiceHolder.activeService();
                if (qualityClient == null) return Collections.singletonMap("error", "not connected");
                String configUrl = args.optString("configUrl", ""), qualityTag = args.optString("tag", "");
                // maxRuntimeSeconds defaults to 20 when absent, while the URL and the tag default
                // to empty strings.
                return qualityClient.networkQualityTest(args.optInt(20, "maxRuntimeSeconds"), configUrl, qualityTag);
            }
            case "ccStopNetworkQualityTest":
                // Stopping needs no service lookup, so it returns true even when nothing is
                // connected.
                NetworkQualityBridge.stop();
                return true;

            case "ccConnectionTestOnce": {
                var connectedClient = BoxServiceHolder.activeService();
                if (connectedClient == null) return Collections.singletonMap("error", "not connected");
                String e3Link = args.optString("link", ""), e3Tag = args.optString("tag", "");
                String e3Ua = args.optString("user_agent", "");
                int e3ReadMax = args.optInt(0, "max_bytes");
                // The argument order here (link, headers, max bytes, timeout, tag, user agent)
                // differs from the order in which the values are read.
                return connectedClient.connectionTestOnce(e3Link, AppLog.nestedStringLists(args.getList("headers")), e3ReadMax, args.optInt(0, "timeoutMs"), e3Tag, e3Ua);
            }

            case "ccTailscaleLogout": {
                // null — успех, иначе текст ошибки.
                var loginClient = BoxServiceHolder.activeService();
                if (loginClient == null) return "no command client";
                String logoutTag = args.optString("tag", "");
                CommandClient ccOut = AppLog.ensurePingClient(loginClient.commandClientRef);
                if (ccOut == null) return "no command client";
                String logoutError = null;
                try {
                    ccOut.tailscaleLogout(logoutTag);
                } catch (Throwable e) {
                    Log.w("BoxCommandClient", "tailscaleLogout failed");
                    // The exception message becomes the error text, with "failed" used when there
                    // is none, so a non-null return always means failure.
                    logoutError = e.getMessage() != null ? e.getMessage() : "failed";
                }
                return logoutError;
            }
            case "ccSetTailscaleExitNode": {
                var exitClient = getConnectedClient();
                return exitClient != null ? exitClient.setTailscaleExitNode(CallArgs.getString(args, "tag"), CallArgs.getString(args, "stable_id")) : "no command client";
            }
            case "streamListen":
                // The stream name is passed to CommandRoutes.route unchecked, and its return value
                // is sent straight back to the caller.
                return CommandRoutes.route(CallArgs.getString(args, "stream"));

            case "streamCancel":
                // The result of the dispatch is not used; cancelling always reports true.
                CommandRoutes.dispatch(CallArgs.getString(args, "stream"));
                return true;

            case "getCoreVersion":
                return loadCoreVersion(appCtx);

            case "probeStart": {
                return ProbeManager.instance.start(CallArgs.getString(args, "config"));
            }
            case "probeStop": {
                try {
                    // A missing runId becomes 0. A failure during stop is logged through
                    // FailureLogger.logFailure and the call still returns null.
                    ProbeManager.instance.stop(args.optLong("runId", 0L));
                } catch (Throwable e) {
                    FailureLogger.logFailure(e);
                }
                return null;
            }
            case "probeCancel": {
                try {
                    // Unlike probeStop, a failed cancel is not logged.
                    ProbeManager.cancel(args.optLong("runId", 0L));
                } catch (Throwable e) {
                    // ошибка отмены игнорируется
                }
                return null;
            }
            case "probeUrlTest":
                return ProbeManager.urlTest(args.optLong("runId", 0L), CallArgs.getString(args, "tag"), CallArgs.getString(args, "link"), args.optInt(0, "timeoutMs"));
            case "probeStunTest":
                return ProbeManager.stunTest(args.optLong("runId", 0L), CallArgs.getString(args, "server"), CallArgs.getString(args, "tag"), args.optInt(0, "timeoutMs"));
            case "probeGetUrl": {
                long ourLatestTs = args.optLong("runId", 0L);
                String e3tag = args.optString("tag", "");
                String e3link = args.optString("link", "");
                int e3timeout = args.optInt(0, "timeoutMs");
                int e3readMax = args.optInt(0, "maxBytes");
                String e3ua = args.optString("userAgent", "");
                List e3headers = AppLog.nestedStringLists(args.getList("headers"));
                // findSession returns the session and an error text as a pair; a null session
                // means the error text explains why.
                ValuePair sessionPair = ProbeManager.findSession(ourLatestTs);
                ProbeSession session = (ProbeSession) sessionPair.first;
                String openErr = (String) sessionPair.second;
                // The error value comes from findSession as it is; singletonMap also accepts a
                // null value.
                if (session == null) return Collections.singletonMap("error", openErr);
                Object ar;
                try {
                    GetURLResult libboxResult = session.box.getURLViaOutbound(e3tag, e3link, e3timeout, e3readMax, AppLog.buildHttpHeaders(e3ua, e3headers));
                    ar = AppLog.urlResultToMap(libboxResult);
                } catch (Throwable e) {
                    String arMessage = e.getMessage();
                    // When the exception has no message a fixed text is used, so the map's error
                    // value is never null in this branch.
                    ar = Collections.singletonMap("error", arMessage == null ? "getURLViaOutbound failed" : arMessage);
                }
                return (Map) ar;
            }

            case "formatConfig": {
                // null при пустом конфиге или ошибке форматирования.
                String cfgSrc = args.optString("config", "");
                // Blank input returns null before the core is initialized, so no native work
                // happens for an empty config.
                if (Strings2.isBlank(cfgSrc)) return null;
                try {
                    AppContextUtils.ensureInitialized();
                    StringBox formatted = Libbox.formatConfig(cfgSrc);
                    return formatted != null ? formatted.getValue() : null;
                } catch (Throwable e) {
                    Log.d("BgCcMethods", "formatConfig failed: " + e.getMessage());
                    return null;
                }
            }
            case "inspectRuleSet": {
                // The lock is released on every exit path, including the returns inside try and
                // catch, so only one inspectRuleSet call reaches the core at a time; a missing
                // limit defaults to 100.
                synchronized (inspectLock) {
                    try {
                        AppContextUtils.ensureInitialized();
                        StringBox raw = Libbox.inspectRuleSet(args.optString("path", ""), args.optInt(100, "limit"));
                        String answer = raw != null ? raw.getValue() : null;
                        // A null answer is reported as ok false with "empty answer", so the caller
                        // can always branch on the "ok" key.
                        return answer != null ? MapUtils.mapOf(new ValuePair("ok", true), new ValuePair("json", answer)) : MapUtils.mapOf(new ValuePair("ok", false), new ValuePair("error", "empty answer"));
                    } catch (Throwable e) {
                        Log.d("BgCcMethods", "inspectRuleSet failed: " + e.getMessage());
                        String emsg = e.getMessage();
                        // When the exception has no message, its toString is used instead, so the
                        // error value is never null.
                        return MapUtils.mapOf(new ValuePair("ok", false), new ValuePair("error", emsg != null ? emsg : e.toString()));
                    }
                }
            }
            case "checkConfig": {
                try {
                    AppContextUtils.ensureInitialized();
                    Libbox.checkConfig(CallArgs.getString(args, "config"));
                    // checkConfig signals an invalid config by throwing, so reaching this line
                    // means the config was accepted.
                    return MapUtils.singletonMapOf(new ValuePair("ok", true));
                } catch (Throwable e) {
                    Log.d("BgCcMethods", "checkConfig rejected: " + e.getMessage());
                    ValuePair okPair = new ValuePair("ok", false);
                    String emsg = e.getMessage();
                    return MapUtils.mapOf(okPair, new ValuePair("error", emsg != null ? emsg : e.toString()));
                }
            }

            default:
                // Returning the sentinel instead of null lets the caller tell an unknown method
                // apart from a handled method whose result is null.
                return UNHANDLED;
        }
    }

    // Разбор ответа вида {error, message, content}: error → ServiceError, иначе content ("" если нет).
    public static String unwrapContent(Map result) throws ServiceError {
        // A null map, as produced by the impair cases when no client is connected, is passed
        // through as null and is not treated as an error.
        if (result == null) return null;
        String error = (String) result.get("error");
        // For example, {error: "busy", message: "m"} throws ServiceError("busy", "m") and any
        // content in the map is ignored.
        if (error != null)
            throw new ServiceError(error, (String) result.get("message"));
        String content = (String) result.get("content");
        // A successful map with no content, such as {content: null}, gives the empty string, so
        // only a null input produces null.
        return content == null ? "" : content;
    }

    /** Единая форма ошибки для отсутствующего command-клиента. */
    public static Map noClientResult() {
        // The error code is the literal "error" and the text goes in "message", matching the keys
        // that the error checks in handleMethod and unwrapContent read.
        return MapUtils.mapOf(new ValuePair("error", "error"), new ValuePair("message", "no command client"));
    }
}
