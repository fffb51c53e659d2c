/*
 * The VPN service of the :bg process. start() brings it up as a foreground service; it then runs
 * the core with the saved config (files/config.json): the core's command server starts, the
 * service built from the config runs in it, and, when the TUN mode is on, the tunnel interface is
 * established. The lifecycle is reported through VpnHolder (Starting, Started, Stopping,
 * Stopped, with the error of a failed start) and, for the UI process, as the status broadcast.
 * It is the platform of the core (PlatformInterface): it starts and stops the default-network
 * monitor when the core asks, and resolves the lookups of the core's "local" DNS server.
 * The static calls (stop, forceStop, reload, reconnect) queue their work on the service's core
 * lane (StatusViewModel.CORE), so start, stop and reload never overlap; with no service running
 * they do nothing.
 */
package com.zallabex.lxbox.vpn;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import io.nekohasekai.libbox.CommandServer;
import io.nekohasekai.libbox.ExchangeContext;
import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.LocalDNSTransport;
import io.nekohasekai.libbox.PlatformInterface;

import java.io.File;

import unnamed.AppContextUtils;
import unnamed.BoxBootHelper;
import unnamed.DefaultNetworkMonitor;
import unnamed.TunnelStatus;
import unnamed.NativeCacheStore;
import unnamed.Notifier;
import unnamed.ServiceTask;
import unnamed.StatusViewModel;
import unnamed.VpnHolder;

public final class BoxVpnService extends VpnService implements PlatformInterface, LocalDNSTransport {
    public static final String ACTION_START = "com.zallabex.lxbox.ACTION_START";
    /** How long a core start or restart may take before CoreTimeoutAction force-stops it. */
    public static final long CORE_START_TIMEOUT_MS = 30_000L;

    /** The running service, null when none. */
    public static volatile BoxVpnService instance;

    public StatusViewModel viewModel;
    private ParcelFileDescriptor tun;
    /** Set when the system took the VPN away; reported with the stop. */
    private volatile boolean revoked;
    /** The core's own error when it refused to start; reported with the stop as core_error. */
    private volatile String coreError;

    /** Stamps of the status broadcasts: this process's epoch and a sequence within it. */
    private static final long EPOCH = System.currentTimeMillis();
    private static final java.util.concurrent.atomic.AtomicLong SEQ = new java.util.concurrent.atomic.AtomicLong(0L);

    /**
     * Records a lifecycle change (VpnHolder) and tells the UI process (the status broadcast that
     * VpnPlugin listens to), stamped so that late broadcasts can be told apart.
     */
    private void report(TunnelStatus status, boolean allowBypass, String error) {
        VpnHolder.update(status, allowBypass, error);
        Intent intent = new Intent("com.zallabex.lxbox.BROADCAST_STATUS")
                .setPackage(getPackageName())
                .putExtra("status", status.name())
                .putExtra("error", error)
                .putExtra("revoked", revoked)
                .putExtra("core_error", coreError)
                .putExtra("ts_epoch", EPOCH)
                .putExtra("ts_seq", SEQ.incrementAndGet())
                .putExtra("started_elapsed_ms", VpnHolder.state.connectedSinceMs)
                .putExtra("session_allow_bypass", allowBypass);
        try {
            sendBroadcast(intent);
        } catch (Throwable e) {
            Log.w("BoxService", "[vpn] status broadcast failed: " + e.getMessage());
        }
    }

    /** Starts the service, which then starts the core. */
    public static void start(Context context) {
        Intent intent = new Intent(context, BoxVpnService.class).setAction(ACTION_START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Stops the tunnel and the service. */
    public static void stop(Context context) {
        BoxVpnService service = instance;
        if (service != null) {
            service.viewModel.stop();
        }
    }

    /** The stop that the core asks for (its service ended): the same orderly stop. */
    public static void stopNative(Context context) {
        stop(context);
    }

    /** Stops at once, whatever the service is doing. */
    public static void forceStop(Context context) {
        BoxVpnService service = instance;
        if (service != null) {
            service.viewModel.forceStop("forceStop", true);
        }
    }

    /** Restarts the running service with the saved config. */
    public static void reload(Context context) {
        BoxVpnService service = instance;
        if (service != null) {
            StatusViewModel.CORE.run("reload", new ServiceTask(service.viewModel, 8));
        }
    }

    /** Makes the core reset its network state (e.g. after an interface switch). */
    public static void reconnect(Context context) {
        BoxVpnService service = instance;
        if (service != null) {
            StatusViewModel.CORE.run("reconnect", new ServiceTask(service.viewModel, 5));
        }
    }

    /** Shows the status notification again (e.g. after its settings changed). */
    public static void refreshNotification(Context context) {
        BoxVpnService service = instance;
        if (service != null) {
            // Posts the UI's title and text while the tunnel is Started (StatusUpdateLambda 0).
            unnamed.Dispatch.launch(null, null, null, new unnamed.StatusUpdateLambda(0, service.viewModel, null), 3);
        }
    }

    /** Records whether automations may drive the VPN, and updates the notification. */
    public static void setAutomationEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).edit().putBoolean("automation_enabled", enabled).apply();
        refreshNotification(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewModel = new StatusViewModel(this);
        viewModel.vpnService = this;
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground first: a service started with startForegroundService must get there in time.
        goForeground(getString(com.zallabex.lxbox.R.string.status_starting));
        // A bounce from BgMethods "clearStaleNotification": going foreground and straight back
        // lets the system drop the notification a dead service left behind.
        if (intent != null && "com.zallabex.lxbox.ACTION_CLEAR_STALE_NOTIFICATION".equals(intent.getAction())
                && viewModel.state == TunnelStatus.Stopped) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start takes the next generation; a stop that began under an older one leaves the
        // service running, and a start timer of an older one does nothing.
        int generation = viewModel.startInfo.generation + 1;
        viewModel.startInfo = new unnamed.StartInfo(generation, startId);
        if (viewModel.state == TunnelStatus.Stopped) {
            viewModel.armTimeout(1, generation, unnamed.ResultHelpers.coreHangLimit(this, CORE_START_TIMEOUT_MS));
            viewModel.state = TunnelStatus.Starting;
            revoked = false;
            coreError = null;
            report(TunnelStatus.Starting, false, null);
            StatusViewModel.CORE.run("start", this::startCore);
        }
        return START_NOT_STICKY;
    }

    /** Runs on the core lane: sets up the core and runs the saved config. */
    private Object startCore() {
        try {
            AppContextUtils.ensureInitialized();
            String config = readConfig();
            if (config == null || config.trim().isEmpty()) {
                throw new IllegalStateException("no configuration");
            }
            CommandServer server = new CommandServer(this);
            server.start();
            try {
                server.startOrReloadService(config);
            } catch (RuntimeException e) {
                // The core refused the config: its own words go to the UI as core_error.
                coreError = e.getMessage();
                throw e;
            }
            viewModel.commandServer.set(server);
            // The running core, which the idle-mode changes pause and wake.
            viewModel.activeCore.set(server);
            if (BoxBootHelper.hasTun(this)) {
                tun = establishTun();
                if (tun != null) {
                    // The tunnel came up, so the VPN permission is granted (wasVpnGranted).
                    BootReceiver.markVpnGranted(this);
                } else {
                    // No interface (the permission is missing or was revoked): the core still runs
                    // its inbounds, the system routes nothing to it.
                    Log.w("BoxService", "[vpn] tunnel interface not established");
                }
            }
            boolean allowBypass = getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getBoolean("allow_bypass", false);
            viewModel.state = TunnelStatus.Started;
            StatusViewModel.running = true;
            // The command side of the running core, for the cc* calls of BgCommandMethods.
            unnamed.BoxService commands = new unnamed.BoxService(getApplicationContext());
            commands.running = true;
            unnamed.BoxServiceHolder.serviceHolder.service = commands;
            // OpenConnect sign-in status and the Taildrop sends go through this manager.
            unnamed.OpenConnectManager openConnect = new unnamed.OpenConnectManager();
            unnamed.OpenConnectHolder.instance = openConnect;
            openConnect.startStatusSubscription(config);
            // Reported once every part that the cc* calls reach is in place.
            report(TunnelStatus.Started, allowBypass, null);
            viewModel.registerReceiver();
            showNotification();
            Log.i("BoxService", "[vpn] started");
        } catch (Throwable e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            Log.e("BoxService", "[vpn] start failed: " + message, e);
            shutDown(message);
        }
        return kotlin.Unit.INSTANCE;
    }

    /** The saved config, null when there is none. */
    private String readConfig() {
        return AppContextUtils.readTextOrNull(new File(getFilesDir(), "config.json"));
    }

    /** The tunnel interface: all IPv4 and IPv6 traffic through one private address pair. */
    private ParcelFileDescriptor establishTun() throws java.net.UnknownHostException {
        // Literal addresses, so getByName looks nothing up.
        Builder builder = new Builder()
                .setSession(getString(com.zallabex.lxbox.R.string.app_name))
                .setMtu(9000)
                .addAddress(java.net.InetAddress.getByName("172.19.0.1"), 30)
                .addRoute(java.net.InetAddress.getByName("0.0.0.0"), 0)
                .addAddress(java.net.InetAddress.getByName("fdfe:dcba:9876::1"), 126)
                .addRoute(java.net.InetAddress.getByName("::"), 0);
        if (getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getBoolean("allow_bypass", false)) {
            builder.allowBypass();
        }
        return builder.establish();
    }

    /**
     * Marks a stop as begun (Stopping), before the teardown runs elsewhere; calls still queued on
     * the core lane see it.
     */
    public void beginStop() {
        viewModel.stopping = true;
        viewModel.state = TunnelStatus.Stopping;
        report(TunnelStatus.Stopping, false, null);
    }

    /** The orderly stop (ServiceTask 6 and 7 through StatusViewModel.performStop). */
    public void performStop(String reason) {
        Log.i("BoxService", "[vpn] stop: " + reason);
        if (viewModel.state == TunnelStatus.Stopped || viewModel.stopping) {
            return;
        }
        // The stop sequence (unnamed.StopSequenceCoroutine): tunnel, network monitor and core
        // closed under the stop watchdog, then finishStop and stopSelf on the main thread.
        beginStop();
        unnamed.BoxService.stopInOrder(this, reason);
    }

    /** Runs the saved config again in the running core (ServiceTask 8). */
    public void reloadService() {
        CommandServer server = (CommandServer) viewModel.commandServer.get();
        if (server == null) {
            return;
        }
        String config = readConfig();
        if (config == null) {
            return;
        }
        // A restart still running after the limit is force-stopped (CoreTimeoutAction 0); moving
        // the counter on once done turns that timer into a no-op.
        int generation = viewModel.restartCounter.incrementAndGet();
        viewModel.armTimeout(0, generation, unnamed.ResultHelpers.coreHangLimit(this, CORE_START_TIMEOUT_MS));
        try {
            server.startOrReloadService(config);
            Log.i("BoxService", "[vpn] reloaded");
        } catch (Throwable e) {
            Log.e("BoxService", "[vpn] reload failed: " + e.getMessage());
        } finally {
            viewModel.restartCounter.compareAndSet(generation, generation + 1);
        }
    }

    /** Stops the core, closes the tunnel and ends the service; error is the reason of a failure. */
    private void shutDown(String error) {
        if (viewModel.state == TunnelStatus.Stopped && error == null) {
            return;
        }
        viewModel.stopping = true;
        viewModel.state = TunnelStatus.Stopping;
        report(TunnelStatus.Stopping, false, null);
        stopSubscriptions();
        closeCommandServer();
        closeTun();
        finishStop(error);
        stopSelf();
    }

    /** Ends the OpenConnect status subscription of a stopping tunnel. */
    public void stopSubscriptions() {
        unnamed.OpenConnectManager openConnect = unnamed.OpenConnectHolder.instance;
        unnamed.OpenConnectHolder.instance = null;
        if (openConnect != null) {
            openConnect.stopStatusSubscription();
            unnamed.AppLog.disconnectClient(openConnect.commandClientRef, "stop");
        }
    }

    /** Stops the core: its command server and the service running in it (a stop stage). */
    public void closeCommandServer() {
        CommandServer server = (CommandServer) viewModel.commandServer.getAndSet(null);
        viewModel.activeCore.set(null);
        Object commands = unnamed.BoxServiceHolder.serviceHolder.service;
        if (commands instanceof unnamed.BoxService) {
            ((unnamed.BoxService) commands).running = false;
        }
        if (server != null) {
            try {
                server.close();
            } catch (Throwable e) {
                Log.w("BoxService", "[vpn] core close failed: " + e.getMessage());
            }
        }
    }

    /** Closes the tunnel interface, if one is open (a stop stage). */
    public void closeTun() {
        ParcelFileDescriptor fd = tun;
        tun = null;
        if (fd != null) {
            try {
                fd.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /** The last step of a stop: reports Stopped, error being the reason of a failure or null. */
    public void finishStop(String error) {
        if (viewModel.state == TunnelStatus.Stopped && error == null) {
            return;
        }
        viewModel.unregisterReceiver();
        StatusViewModel.running = false;
        viewModel.state = TunnelStatus.Stopped;
        viewModel.stopping = false;
        report(TunnelStatus.Stopped, false, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
    }

    @Override
    public void onRevoke() {
        // Another VPN took over or the user withdrew the permission: the UI tells the user.
        NativeCacheStore.instance.getPrefs(this).edit().putBoolean("tunnel_revoked", true).apply();
        revoked = true;
        viewModel.forceStop("revoked", false);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        // With the service gone, :bg may be idle now.
        unnamed.BgLifecycle.INSTANCE.schedule(getApplicationContext(), 5000L, false);
    }

    @Override
    public void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        DefaultNetworkMonitor.start(listener);
    }

    @Override
    public void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        DefaultNetworkMonitor.stop();
    }

    @Override
    public LocalDNSTransport localDNSTransport() {
        return this;
    }

    /** A lookup of the core's "local" DNS server, on the default network (else the active one). */
    @Override
    public void lookup(ExchangeContext ctx, String network, String domain) throws Exception {
        android.net.Network net = unnamed.Emitter.network != null ? unnamed.Emitter.network
                : AppContextUtils.connectivityManager().getActiveNetwork();
        try {
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> unnamed.DnsLookupCoroutineKt.lookupHost(net, domain, ctx, network, cont));
        } catch (RuntimeException e) {
            // The resolver could not ask at all, as in DnsCallback.onError: a server failure (SERVFAIL).
            Log.w("BoxService", "[vpn] local lookup of " + domain + " failed: " + e.getMessage());
            ctx.errorCode(2);
        }
    }

    private Notifier notifier() {
        Notifier n = BoxApplication.notifier;
        return n != null ? n : new Notifier(this);
    }

    private void goForeground(String text) {
        Notification notification = notifier().build(getString(com.zallabex.lxbox.R.string.app_name), text);
        try {
            startForeground(Notifier.NOTIFICATION_ID, notification);
        } catch (IllegalStateException e) {
            // API 34+ refuses a foreground service without a declared type; the bound VPN keeps
            // the service alive, and the notification is still shown.
            Log.w("BoxService", "[vpn] startForeground refused: " + e.getMessage());
            notifier().show(getString(com.zallabex.lxbox.R.string.app_name), text);
        }
    }

    /** Shows the notification for the current state. */
    public void showNotification() {
        int text = viewModel.state == TunnelStatus.Started
                ? com.zallabex.lxbox.R.string.status_connected : com.zallabex.lxbox.R.string.status_starting;
        // The UI's title and text (setNotificationTitle / setNotificationText) win when set.
        String title = unnamed.NotificationStrings.title;
        String body = unnamed.NotificationStrings.text;
        notifier().show(title != null ? title : getString(com.zallabex.lxbox.R.string.app_name),
                body != null && !body.isEmpty() ? body : getString(text));
    }
}
