/*
 * The app's window in the :ui process. It counts the open windows, so that the background update
 * job leaves its pass to an open window, and keeps the keep-alive binding up to date as windows
 * open and close. uiHandler runs tasks on the main thread. While it is
 * open, its VpnPlugin listens for the service's status broadcasts.
 *
 * It is the Flutter activity: the Dart side reaches :bg through the "com.zallabex.lxbox/methods"
 * channel (calls go to BgClient; the VPN consent and tunnel queries run as VpnTask and
 * VpnStateTask). On the same channel the window calls Dart with each event: the frames of the
 * window's EventReporter (the :bg event pipe), named after their stream, its tunnel snapshots
 * ("tunnelSnapshot") and the VpnPlugin's status broadcasts (named after the broadcast's action);
 * a "!call" frame (a call of :bg to the UI) is taken at once (uiCallAck) and Dart's answer goes
 * back through a ReportCallback. The "com.zallabex.lxbox/bg_update" channel is the one a
 * background pass has, answered by a TaggedCallback; while the window is open it is
 * BackgroundPassRegistry.windowPass. The launcher shortcut's ACTION_TOGGLE starts or stops the
 * VPN.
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
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Map;

import unnamed.MethodReply;
import unnamed.BackgroundPassRegistry;
import unnamed.BgClient;
import unnamed.CallHandler;
import unnamed.CallTable;
import unnamed.EventReporter;
import unnamed.MessengerHost;
import unnamed.MethodResult;
import unnamed.Profile;
import unnamed.QuickShortcuts;
import unnamed.ReportCallback;
import unnamed.ResultListener;
import unnamed.ScopeTracker;
import unnamed.TaggedCallback;
import unnamed.UiTask;
import unnamed.VpnPlugin;
import unnamed.VpnStateTask;
import unnamed.VpnTask;

public class MainActivity extends FlutterActivity {
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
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
    /** The engine's methods channel: Dart's calls come in on it, events and :bg's calls go out. */
    public MethodChannel methods;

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
        methods = new MethodChannel(messenger, "com.zallabex.lxbox/methods");
        methods.setMethodCallHandler(this::onMethodCall);
        // The bg_update channel as a background pass sets it up, with no pass to end on passDone.
        ScopeTracker updates = new ScopeTracker(new EngineMessenger(messenger), "com.zallabex.lxbox/bg_update");
        updates.setHandler(new TaggedCallback(1, null, getApplicationContext()));
        BackgroundPassRegistry.windowPass = updates;
        reporter.sink = this::onEvent;
        vpnPlugin.eventSink = event -> methods.invokeMethod("com.zallabex.lxbox.BROADCAST_STATUS", event);
        reporter.attach();
    }

    /** An event of the :bg pipe for Dart (main thread): a call named after its stream. */
    private void onEvent(Object event) {
        Map frame = (Map) event;
        Object payload = frame.get("payload");
        if ("!call".equals(frame.get("stream"))) {
            // :bg waits first for the call to be taken, then for Dart's answer.
            Map call = (Map) payload;
            long id = ((Number) call.get("id")).longValue();
            BgClient.runSerial(() -> BgClient.callOrDefault(this, "uiCallAck", Collections.singletonMap("id", id), Boolean.FALSE));
            methods.invokeMethod((String) call.get("method"), call.get("args"), new DartReply(new ReportCallback(this, id)));
            return;
        }
        methods.invokeMethod((String) frame.get("stream"), payload);
    }

    /** A call from Dart: the VPN consent and tunnel queries run here, all else goes to :bg. */
    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        ResultListener reply = new ChannelReply(result);
        switch (call.method) {
            case "streamListen":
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
        MethodReply pending = vpnPlugin.pendingCallback;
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
        BackgroundPassRegistry.windowPass = null;
        if (reporter != null) {
            reporter.detach();
        }
        uiHandler.post(new UiTask(3));
        super.onDestroy();
    }

    /** Answers a Dart call from the outcome of a BgClient call or task (or a bg_update call). */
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

    /** Hands Dart's answer to a call that the window made on it to the caller's reply. */
    private static final class DartReply implements MethodChannel.Result {
        private final MethodResult reply;

        DartReply(MethodResult reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            reply.success(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            reply.error(code, message, details);
        }

        @Override
        public void notImplemented() {
            reply.notImplemented();
        }
    }

    /**
     * The engine's messenger as a ScopeTracker uses it: the handler set on a channel answers
     * Dart's calls on it, and send calls Dart on it.
     */
    private static final class EngineMessenger extends MessengerHost {
        private final BinaryMessenger messenger;

        EngineMessenger(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        @Override
        public void setHandler(String channel, CallHandler handler) {
            new MethodChannel(messenger, channel).setMethodCallHandler(handler == null ? null
                    : (call, result) -> handler.onCall(new CallTable(call.method, call.arguments), new ChannelReply(result)));
        }

        @Override
        public void send(String channel, CallTable call, MethodReply reply) {
            new MethodChannel(messenger, channel).invokeMethod((String) call.name, call.arguments,
                    reply == null ? null : new DartReply(reply));
        }
    }
}
