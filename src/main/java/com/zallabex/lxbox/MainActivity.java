/*
 * The app's window in the :ui process. It counts the open windows, so that the background update
 * job leaves its pass to an open window, and keeps the keep-alive binding up to date as windows
 * open and close. uiHandler (also reached as handler) runs tasks on the main thread. While it is
 * open, its VpnPlugin listens for the service's status broadcasts.
 *
 * It is the Flutter activity: the Dart side reaches :bg through the "lxbox/bg" method channel
 * (calls go to BgClient; the VPN consent and tunnel queries run as VpnTask and VpnStateTask) and
 * listens to "lxbox/events", fed by the window's EventReporter (the :bg event pipe) and by the
 * VpnPlugin (status broadcasts). The launcher shortcut's ACTION_TOGGLE starts or stops the VPN.
 */
package com.zallabex.lxbox;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import unnamed.BackgroundPass;
import unnamed.BgClient;
import unnamed.EventReporter;
import unnamed.Profile;
import unnamed.QuickShortcuts;
import unnamed.ResultListener;
import unnamed.UiTask;
import unnamed.VpnPlugin;
import unnamed.VpnStateTask;
import unnamed.VpnTask;

public class MainActivity extends FlutterActivity {
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = uiHandler;
    /** Windows created and not yet destroyed; read and written on the main thread. */
    public static int windowCount;
    /** The request code of the VPN consent screen (VpnService.prepare's intent). */
    public static final int requestCode = 24;
    /** Read by start-up tasks to make sure this class is initialized before they run. */
    public static int initMarker;
    /** Passes the VPN status broadcasts to the UI while the window is open. */
    public final VpnPlugin vpnPlugin = new VpnPlugin();
    /** This window's connection to :bg (its event pipe); made with the engine. */
    public EventReporter reporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowCount++;
        vpnPlugin.attach(this);
        vpnPlugin.activity = this;
        uiHandler.post(new UiTask(3));
        handleIntent(getIntent());
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        reporter = new EventReporter(this);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        new MethodChannel(messenger, "lxbox/bg").setMethodCallHandler(this::onBgCall);
        new EventChannel(messenger, "lxbox/events").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                reporter.sink = events::success;
                vpnPlugin.eventSink = events::success;
                reporter.attach();
            }

            @Override
            public void onCancel(Object arguments) {
                reporter.sink = null;
                vpnPlugin.eventSink = null;
            }
        });
    }

    /** A call from Dart: the VPN consent and tunnel queries run here, all else goes to :bg. */
    private void onBgCall(MethodCall call, MethodChannel.Result result) {
        ResultListener reply = new ChannelReply(result);
        switch (call.method) {
            case "listen":
                reporter.listen((String) call.argument("stream"));
                result.success(Boolean.TRUE);
                return;
            case "prepareVpn":
                BgClient.runSerial(new VpnTask(vpnPlugin, reply, 0));
                return;
            case "readConfig":
                BgClient.runSerial(new VpnTask(vpnPlugin, reply, 1));
                return;
            case "isVpnRunning":
                BgClient.runSerial(new VpnTask(vpnPlugin, reply, 3));
                return;
            case "consumeStartAfterRebuild":
                BgClient.runSerial(new VpnTask(vpnPlugin, reply, 5));
                return;
            case "tunnelProfile":
                BgClient.runSerial(new VpnTask(vpnPlugin, reply, 6));
                return;
            case "isTunnelUp":
                BgClient.runSerial(new VpnStateTask(this, reply, 0));
                return;
            case "reloadVpn":
                BgClient.runSerial(new VpnStateTask(this, reply, 1));
                return;
            case "getBgExitMarks":
                // Why :bg ended before: its journal merged with the system's exit reasons.
                result.success(unnamed.ProcessExitInfoReader.readExitMarksAsMaps(this));
                return;
            case "getProcessExitInfo":
                result.success(unnamed.ProcessExitInfoReader.buildExitInfoRecords(this));
                return;
            default:
                BgClient.callAsync(this, call.method, call.arguments, reply, true);
        }
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (code != requestCode) {
            return;
        }
        BackgroundPass pending = vpnPlugin.pendingCallback;
        vpnPlugin.pendingCallback = null;
        if (resultCode == RESULT_OK) {
            if (pending != null) {
                BgClient.runSerial(new VpnTask(vpnPlugin, pending, 4));
            } else {
                // Consent asked by the launcher shortcut: start the VPN now.
                BgClient.runSerial(() -> BgClient.callOrDefault(this, "startVpnService", null, Boolean.FALSE));
            }
        } else if (pending != null) {
            pending.success(Boolean.FALSE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The launcher shortcut: stops a running tunnel, else starts it (asking consent first). */
    private void handleIntent(Intent intent) {
        if (intent == null || !QuickShortcuts.ACTION_TOGGLE.equals(intent.getAction())) {
            return;
        }
        BgClient.runSerial(() -> {
            Profile profile = vpnPlugin.getProfile();
            if (profile != null && "Started".equals(profile.data.get("status"))) {
                return BgClient.callOrDefault(this, "stopVPN", null, Boolean.FALSE);
            }
            Intent consent = VpnService.prepare(this);
            if (consent == null) {
                return BgClient.callOrDefault(this, "startVpnService", null, Boolean.FALSE);
            }
            uiHandler.post(() -> startActivityForResult(consent, requestCode));
            return Boolean.FALSE;
        });
    }

    @Override
    protected void onDestroy() {
        windowCount--;
        vpnPlugin.detach();
        vpnPlugin.activity = null;
        if (reporter != null) {
            reporter.detach();
        }
        uiHandler.post(new UiTask(3));
        super.onDestroy();
    }

    /** Answers a Dart call from the outcome of a BgClient call or task. */
    private static final class ChannelReply implements ResultListener {
        private final MethodChannel.Result result;

        ChannelReply(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void onSuccess(Object value) {
            result.success(value);
        }

        @Override
        public void onMissing() {
            result.notImplemented();
        }

        @Override
        public void onError(String code, String message, Object details) {
            result.error(code, message, details);
        }
    }
}
