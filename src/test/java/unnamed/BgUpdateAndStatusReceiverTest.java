/*
 * The background update job and the status receiver, started as the platform starts them: the
 * job's onStartJob runs a pass whose bg_update channel answers each named call of
 * TaggedCallback.onCall and which ends on "passDone" or after the system stops the job (an open
 * window or a config from before an update leaves the pass to the window); the
 * receiver turns each action into its call, post or task, in service mode and in plugin mode.
 * With the real BoxApplication in :bg and the VPN running (started through BgControlProvider as
 * the UI starts it), the pass's saveConfig, reloadVpn and tunnelUp reach :bg and the edited config
 * runs, and the running service's receiver turns ACTION_RELOAD, ACTION_RECONNECT, leaving idle
 * mode, the status notification's Stop, ACTION_FORCE_STOP and a Taildrop notification's Delete into
 * the reload, the network reset, the wake, the stops and the deletion.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.zallabex.lxbox.MainActivity;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxApplication;
import com.zallabex.lxbox.vpn.BoxVpnService;
import com.zallabex.lxbox.vpn.BoxVpnServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests default to a plain Application; the last three tests override it with BoxApplication as
 * the :bg process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgUpdateAndStatusReceiverTest {
    /**
     * Records how a channel call was answered; kind stays "none" until an answer comes, which is
     * how await tells a pending call from an answered one.
     */
    static final class Reply implements MethodReply {
        Object value = "none";
        String kind = "none";

        @Override public void success(Object result) { value = result; kind = "success"; }
        /**
         * An error keeps code and message together as "code:message" in value.
         */
        @Override public void error(String code, String message, Object details) { value = code + ":" + message; kind = "error"; }
        @Override public void notImplemented() { kind = "notImplemented"; }
    }

    /**
     * Calls the bg_update channel's handler directly, as the pass's own code would; the reply may
     * be answered later, so callers wait on it when needed.
     */
    static Reply call(MessengerHost m, String method, Object args) {
        Reply r = new Reply();
        m.handlers.get("com.zallabex.lxbox/bg_update").onCall(new CallTable(method, args), r);
        return r;
    }

    /**
     * Polls for up to 10 s of wall time, turning the main looper and sleeping 10 ms between
     * checks, since answers from other threads are posted back to it; the final assert fails if
     * the condition still does not hold.
     */
    static void idleUntil(java.util.function.BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void nothingDue() {
        // With no due time recorded, onStartJob returns false and no pass is marked running.
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        assertFalse(service.onStartJob(null));
        assertFalse(BackgroundPassRegistry.running);
    }

    @Test
    public void passRunsAndFinishes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // After this update the job has a pass to run, and onStartJob returns true.
        BackgroundPassRegistry.update(ctx, new DueTimeUpdate(0, 0L));
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        assertTrue(service.onStartJob(null));
        assertTrue(BackgroundPassRegistry.running);
        // The pass's engine is set up after onStartJob returns, so its handle is awaited before
        // the channel is used.
        idleUntil(() -> service.passHandle != null);
        BgEngine engine = (BgEngine) service.passHandle;
        assertEquals("backgroundUpdateMain", engine.executor.entrypoint.function);
        MessengerHost m = engine.executor.binaryMessenger;

        // The attempt time starts at 0 and markRuleSetsAttempt stores a positive time.
        Reply r = call(m, "ruleSetsAttemptMs", null);
        assertEquals(0L, r.value);
        call(m, "markRuleSetsAttempt", null);
        r = call(m, "ruleSetsAttemptMs", null);
        assertTrue((Long) r.value > 0);

        Map args = new HashMap();
        args.put("servers", "3");
        args.put("ruleSets", true);
        // setNotice stores the notice; takeNotice returns it and clears it, so the second take has
        // no servers.
        assertEquals("success", call(m, "setNotice", args).kind);
        r = call(m, "takeNotice", null);
        assertEquals("3", ((Map) r.value).get("servers"));
        assertEquals(true, ((Map) r.value).get("ruleSets"));
        r = call(m, "takeNotice", null);
        assertNull(((Map) r.value).get("servers"));

        Map sched = new HashMap();
        sched.put("enabled", true);
        sched.put("nextDueAtMs", 123L);
        // Scheduling with enabled true and nextDueAtMs 123 leaves a pending job with id 7801 and
        // saves 123 as the string property next_due_at_ms.
        assertEquals("success", call(m, "schedule", sched).kind);
        JobScheduler js = ctx.getSystemService(JobScheduler.class);
        assertNotNull(js.getPendingJob(7801));
        assertEquals("123", BackgroundPassRegistry.loadState(ctx).getProperty("next_due_at_ms"));

        // An unknown method gets notImplemented, not an error.
        assertEquals("notImplemented", call(m, "nope", null).kind);

        // awaitIdle is not answered while the pass runs; it stays "none" until the pass ends.
        Reply idle = call(m, "awaitIdle", null);
        assertEquals("none", idle.kind);

        Map done = new HashMap();
        done.put("summary", "updated 3 servers");
        // passDone answers at once; the pass then ends, which answers awaitIdle, clears the
        // handle, destroys the engine and drops the channel.
        assertEquals("success", call(m, "passDone", done).kind);
        idleUntil(() -> !BackgroundPassRegistry.running);
        assertEquals("success", idle.kind);
        assertNull(service.passHandle);
        assertTrue(engine.destroyed);
        assertNull(BackgroundPassRegistry.channel);
    }

    @Test
    public void passLeftToTheWindowOrToIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackgroundPassRegistry.update(ctx, new DueTimeUpdate(0, 0L));
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        // With a window counted as open, the job declines and leaves the pass to the window.
        MainActivity.windowCount = 1;
        assertFalse(service.onStartJob(null));
        MainActivity.windowCount = 0;
        // A config saved before the app was updated waits for the window.
        File config = new File(ctx.getFilesDir(), "config.json");
        Files.write(config.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        // The config is stamped at 1_000_000 ms and the package's lastUpdateTime set to 2_000_000
        // ms, so the config is older than the update and the job again declines.
        config.setLastModified(1_000_000L);
        org.robolectric.Shadows.shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).lastUpdateTime = 2_000_000L;
        assertFalse(service.onStartJob(null));
        assertFalse(BackgroundPassRegistry.running);
    }

    @Test
    public void pluginModeDispatchesStatus() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The plugin's events go to a list, so what the broadcast produced can be checked.
        VpnPlugin plugin = new VpnPlugin();
        List<Object> events = new ArrayList<>();
        plugin.eventSink = events::add;
        plugin.attach(ctx);
        Intent intent = new Intent("com.zallabex.lxbox.BROADCAST_STATUS");
        intent.setPackage(ctx.getPackageName());
        // The broadcast carries status, sequence and start time; the plugin's snapshot takes seq 5
        // and the Started status, and the event map passes started_elapsed_ms on.
        intent.putExtra("status", "Started");
        intent.putExtra("ts_seq", 5L);
        intent.putExtra("ts_epoch", 9L);
        intent.putExtra("started_elapsed_ms", 1234L);
        ctx.sendBroadcast(intent);
        idleUntil(() -> !events.isEmpty());
        assertEquals(5L, plugin.snapshot.seq);
        assertEquals(TunnelStatus.Started, plugin.snapshot.info.status);
        assertEquals("Started", ((Map) events.get(0)).get("status"));
        assertEquals(1234L, ((Map) events.get(0)).get("started_elapsed_ms"));
    }

    @Test
    public void serviceModeActions() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A receiver registered outside a running VPN service, to check its actions alone.
        StatusViewModel vm = new StatusViewModel(ctx);
        vm.registerReceiver();
        assertTrue(vm.receiverRegistered);
        // Screen-off records a pause time.
        ctx.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
        ShadowLooper.idleMainLooper();
        assertTrue(vm.pausedAtMs > 0);
        // With the state Started, an update request posts exactly one notification.
        vm.state = TunnelStatus.Started;
        ctx.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_UPDATE_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        assertEquals(1, nm.getActiveNotifications().length);
        nm.cancelAll();
        // With the delete reason, an update after the notification was cleared posts it again; the
        // wait covers a repost that comes later.
        Intent del = new Intent("com.zallabex.lxbox.ACTION_UPDATE_NOTIFICATION");
        del.putExtra("com.zallabex.lxbox.extra.NOTIFICATION_REASON", "delete");
        ctx.sendBroadcast(del);
        idleUntil(() -> nm.getActiveNotifications().length == 1);
        vm.unregisterReceiver();
    }
    @Test
    public void stopJobAndWakeActions() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackgroundPassRegistry.update(ctx, new DueTimeUpdate(0, 0L));
        // The same pass start as passRunsAndFinishes, stopped by the system this time instead of
        // by passDone.
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        assertTrue(service.onStartJob(null));
        idleUntil(() -> service.passHandle != null);
        MessengerHost m = ((BgEngine) service.passHandle).executor.binaryMessenger;
        Reply idle = call(m, "awaitIdle", null);
        // onStopJob returns false, so the platform does not reschedule the job; the pass ends
        // within the 6 s of looper time turned below, and awaitIdle is answered.
        assertFalse(service.onStopJob(null));
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(BackgroundPassRegistry.running);
        assertEquals("success", idle.kind);

        StatusViewModel vm = new StatusViewModel(ctx);
        vm.registerReceiver();
        // Only with background_mode always does screen-on lead to a wake with a wake job.
        ctx.getSharedPreferences("boxvpn_boot", 0).edit().putString("background_mode", "always").commit();
        ctx.sendBroadcast(new Intent("android.intent.action.SCREEN_ON"));
        ShadowLooper.idleMainLooper();
        assertTrue(vm.wokeAtMs > 0);
        assertNotNull(vm.wakeJob);
        // The reset is checked after a looper turn and a short wall-clock sleep.
        ctx.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_RESET_NETWORK"));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertTrue(vm.lastNetworkReset > 0);
        // Leaving idle mode is sent with nothing running; the test checks only that it is handled
        // without failing.
        ctx.sendBroadcast(new Intent("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        ShadowLooper.idleMainLooper();
        vm.unregisterReceiver();
    }

    /**
     * The same config as BoxVpnServiceTest: proxy selects direct, so edits add an extra direct
     * outbound to detect.
     */
    static final String CONFIG = "{\"outbounds\":["
            + "{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\"]},"
            + "{\"type\":\"direct\",\"tag\":\"direct\"}],\"route\":{\"final\":\"proxy\"}}";

    /** The real :bg process with its control channel, the saved config and VPN consent. */
    static BgControlProvider bgProcess() throws Exception {
        // Set before the application is first fetched, so the lazily created BoxApplication starts
        // as the :bg process.
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered under the app's authority, as the UI's calls expect.
        BgControlProvider provider = Robolectric.setupContentProvider(BgControlProvider.class, EmptySentinel.authority(app));
        BgLifecycle.held = BgLifecycle.holds.incrementAndGet() > 0;
        Files.write(new File(app.getFilesDir(), "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        // A null prepare result means consent is already given, so the tunnel can be established.
        ShadowVpnService.setPrepareResult(null);
        // A new process: no service of an earlier test's application is running in it.
        BoxVpnService.instance = null;
        return provider;
    }

    static Object bgCall(BgControlProvider provider, String method) throws Exception {
        // The provider call runs through Start.onWorker, off the main thread, while the test
        // thread waits.
        return Start.onWorker(() -> Start.callProvider(provider, RuntimeEnvironment.getApplication(), method, ""));
    }

    /** startVpnService, then the system's part: the service that the intent names is started. */
    static void startVpn(BgControlProvider provider) throws Exception {
        // startVpnService only asks for the service; the intent it sent is then delivered by hand,
        // creating the service if no instance exists.
        assertEquals(Boolean.TRUE, bgCall(provider, "startVpnService"));
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (BoxVpnService.instance == null) {
            Robolectric.buildService(BoxVpnService.class, intent).create();
        }
        BoxVpnService.instance.onStartCommand(intent, 0, 1);
        // The service reports Started just before it registers its receiver.
        idleUntil(() -> VpnHolder.state.status == TunnelStatus.Started && BoxVpnService.instance.viewModel.receiverRegistered);
    }

    /**
     * A null outbound list (no running core) counts as empty, and exceptions are rethrown
     * unchecked so the check can run inside idleUntil's lambda.
     */
    static boolean hasOutbound(BgControlProvider provider, String tag) {
        try {
            Object outbounds = bgCall(provider, "ccGetOutbounds");
            for (Object o : outbounds == null ? new ArrayList<>() : (List) outbounds) {
                if (tag.equals(((Map) o).get("tag"))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until the channel call is answered and returns the same reply.
     */
    static Reply await(Reply r) throws Exception {
        idleUntil(() -> !r.kind.equals("none"));
        return r;
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(application = BoxApplication.class, shadows = {ProcessShadow.class, BoxVpnServiceTest.GrantedTunnel.class})
    public void passSavesConfigAndReloadsTheVpn() throws Exception {
        BgControlProvider provider = bgProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        BackgroundPassRegistry.update(ctx, new DueTimeUpdate(0, 0L));
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        assertTrue(service.onStartJob(null));
        idleUntil(() -> service.passHandle != null);
        MessengerHost m = ((BgEngine) service.passHandle).executor.binaryMessenger;

        // tunnelUp answers FALSE before the VPN starts and TRUE after, read through :bg.
        assertEquals(Boolean.FALSE, await(call(m, "tunnelUp", null)).value);
        startVpn(provider);
        assertEquals(Boolean.TRUE, await(call(m, "tunnelUp", null)).value);

        Map args = new HashMap();
        args.put("config", CONFIG.replace("]},", "]},{\"type\":\"direct\",\"tag\":\"updated\"},"));
        // saveConfig writes the file, but the running core does not have the new outbound until
        // reloadVpn; both steps are checked.
        assertEquals(Boolean.TRUE, await(call(m, "saveConfig", args)).value);
        assertTrue(AppContextUtils.readTextOrNull(new File(ctx.getFilesDir(), "config.json")).contains("updated"));
        assertFalse(hasOutbound(provider, "updated"));
        assertEquals(Boolean.TRUE, await(call(m, "reloadVpn", null)).value);
        idleUntil(() -> hasOutbound(provider, "updated"));
        // The reload keeps the tunnel Started.
        assertEquals(TunnelStatus.Started, VpnHolder.state.status);
        // Stops the VPN and ends the pass, so the registry is clear for the next test.
        bgCall(provider, "stopVPN");
        call(m, "passDone", null);
        idleUntil(() -> !BackgroundPassRegistry.running);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(application = BoxApplication.class, shadows = {ProcessShadow.class, BoxVpnServiceTest.GrantedTunnel.class})
    public void serviceActionsWithTheVpnRunning() throws Exception {
        BgControlProvider provider = bgProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        startVpn(provider);
        // The receiver belongs to the running service's view model, registered once Started is
        // reported.
        StatusViewModel vm = BoxVpnService.instance.viewModel;
        assertTrue(vm.receiverRegistered);

        Files.write(new File(ctx.getFilesDir(), "config.json").toPath(),
                CONFIG.replace("]},", "]},{\"type\":\"direct\",\"tag\":\"reloaded\"},").getBytes(StandardCharsets.UTF_8));
        // The config file is edited first, so the reload's effect shows as the new outbound.
        ctx.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_RELOAD"));
        idleUntil(() -> hasOutbound(provider, "reloaded"));

        // Cleared first, so a positive value proves this broadcast made the reset.
        vm.lastNetworkReset = 0;
        ctx.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_RECONNECT"));
        idleUntil(() -> vm.lastNetworkReset > 0);

        // After a screen-off pause, leaving idle mode wakes the running core.
        ctx.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
        ctx.sendBroadcast(new Intent("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        idleUntil(() -> vm.wokeAtMs > 0);
        // The default-network monitor runs with the core.
        assertNotNull(Emitter.listener);

        // The status notification offers the enabled actions; its Stop stops the VPN.
        ctx.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("notification_restart", false).commit();
        BoxVpnService.instance.showNotification();
        android.app.Notification.Action[] actions = org.robolectric.Shadows.shadowOf(ctx.getSystemService(NotificationManager.class))
                .getNotification(Notifier.NOTIFICATION_ID).actions;
        assertEquals(2, actions.length);
        assertEquals("Send", actions[1].title.toString());
        actions[0].actionIntent.send();
        // The stop unregisters the receiver, clears the active core and removes the
        // default-network listener.
        idleUntil(() -> VpnHolder.state.status == TunnelStatus.Stopped);
        assertFalse(vm.receiverRegistered);
        assertNull(vm.activeCore.get());
        assertNull(Emitter.listener);

        startVpn(provider);
        // A second start, ended by ACTION_FORCE_STOP, stops without an error.
        ctx.sendBroadcast(new Intent("com.zallabex.lxbox.ACTION_FORCE_STOP"));
        idleUntil(() -> VpnHolder.state.status == TunnelStatus.Stopped);
        assertNull(VpnHolder.state.error);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(application = BoxApplication.class, shadows = {ProcessShadow.class, BoxVpnServiceTest.GrantedTunnel.class})
    public void taildropNotificationDeletesTheFile() throws Exception {
        BgControlProvider provider = bgProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        // The received file sits under the tailscale endpoint's state directory in the cache, at
        // ts/files/a.txt.
        File received = new File(ctx.getCacheDir(), "ts/files/a.txt");
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), new byte[]{1});
        Files.write(new File(ctx.getFilesDir(), "config.json").toPath(), ("{\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}],"
                + "\"endpoints\":[{\"type\":\"tailscale\",\"tag\":\"ts\",\"state_directory\":\"" + ctx.getCacheDir() + "/ts\"}]}").getBytes(StandardCharsets.UTF_8));
        startVpn(provider);
        // Announcing the inbox for tag ts with a.txt posts a notification whose id comes from the
        // tag and file name.
        TaildropStore.announceInbox(ctx, Map.of("tag", "ts", "files", List.of(Map.of("name", "a.txt"))));
        org.robolectric.shadows.ShadowNotificationManager nm = org.robolectric.Shadows.shadowOf(ctx.getSystemService(NotificationManager.class));
        int id = TaildropStore.notificationId("ts", "a.txt");
        idleUntil(() -> nm.getNotification(id) != null);
        // Its first action is sent, and the test waits for both the file and the notification to
        // be gone.
        nm.getNotification(id).actions[0].actionIntent.send();
        idleUntil(() -> !received.exists() && nm.getNotification(id) == null);
        // Stops the VPN so the next test starts with it down.
        bgCall(provider, "stopVPN");
    }
}
