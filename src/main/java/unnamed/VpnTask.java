/*
 * A Callable whose stage selects one of several VPN-related jobs for the VpnPlugin, each reporting
 * to a MethodReply callback. Each stage does its work on the calling thread and hands its reply
 * to the main thread through BgClient.runOnMain, wrapped in a Notifier, Sender or MainThreadTask.
 * Stage 0 chains into stage 2 on the main thread, and stage 2 may chain into stage 4 through
 * BgClient.runSerial. Every stage returns Unit.INSTANCE.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import java.io.File;
import java.util.List;
import java.util.Set;
import kotlin.Unit;

public final class VpnTask implements BoxTask {
    public final int stage;
    public final VpnPlugin service;
    public final MethodReply callback;

    @Override
    public final Object startConnectionTest() {
        switch (this.stage) {
            case 0: {
                Set replayableMethods = BgClient.nonReplayableMethods;
                Context context = service.context;
                // Stages that need the context fail through AppLog.throwUninitialized when it was
                // never set.
                if (context == null) {
                    AppLog.throwUninitializedProperty("context");
                    throw null;
                }
                // Boolean.TRUE is the default passed to callOrDefault. A true result runs the
                // permission check of stage 2 on the main thread; false reports the current
                // running state instead.
                if ((Boolean) BgClient.callOrDefault(context, "getHasTun", null, Boolean.TRUE)) {
                    BgClient.runOnMain(new VpnTask(service, callback, 2));
                } else {
                    boolean isRunning = service.isRunning();
                    BgClient.runOnMain(new Notifier(callback, isRunning, 5));
                }

                return Unit.INSTANCE;
            }

            case 1: {
                Context context = service.context;
                if (context == null) {
                    AppLog.throwUninitializedProperty("context");
                    throw null;
                }
                String config = AppContextUtils.readConfig(context);
                // A missing config is sent as the empty JSON object "{}".
                if (config == null) {
                    config = "{}";
                }

                Set replayableMethods = BgClient.nonReplayableMethods;
                BgClient.runOnMain(new Sender(9, callback, config));
                return Unit.INSTANCE;
            }

            case 2: {
                Activity activity = service.activity;
                if (activity == null) {
                    callback.error("NO_ACTIVITY", "No activity", null);
                } else {
                    // VpnService.prepare returns an Intent only when the user still has to grant
                    // VPN consent. In that case the callback is parked in pendingCallback for the
                    // activity result with request code 24. With consent already given, stage 4
                    // runs off the main thread to report the running state.
                    Intent intent = VpnService.prepare(activity);
                    if (intent != null) {
                        service.pendingCallback = callback;
                        activity.startActivityForResult(intent, 24);
                    } else {
                        Set replayableMethods = BgClient.nonReplayableMethods;
                        BgClient.runSerial(new VpnTask(service, callback, 4));
                    }
                }

                return Unit.INSTANCE;
            }

            case 3: {
                Context context = service.context;
                if (context == null) {
                    AppLog.throwUninitializedProperty("context");
                    throw null;
                }
                boolean vpnRunning = AppContextUtils.isVpnRunning(context);
                Set replayableMethods = BgClient.nonReplayableMethods;
                BgClient.runOnMain(new Notifier(callback, vpnRunning, 2));
                return Unit.INSTANCE;
            }

            case 4: {
                boolean isRunning = service.isRunning();
                Set replayableMethods = BgClient.nonReplayableMethods;
                BgClient.runOnMain(new Notifier(callback, isRunning, 6));
                return Unit.INSTANCE;
            }

            case 5: {
                Context context = service.context;
                if (context == null) {
                    AppLog.throwUninitializedProperty("context");
                    throw null;
                }
                Object outcome;
                try {
                    File marker = new File(context.getFilesDir(), "start_after_rebuild");
                    // True only when the marker file existed and was deleted, so the flag is
                    // consumed once. Any exception is caught and reported as false.
                    outcome = marker.exists() && marker.delete();
                } catch (Throwable e) {
                    outcome = new FailureWrapper(e);
                }

                Boolean fallback = Boolean.FALSE;
                boolean deleted = (Boolean) (outcome instanceof FailureWrapper ? fallback : outcome);
                Set replayableMethods = BgClient.nonReplayableMethods;
                BgClient.runOnMain(new Notifier(callback, deleted, 3));
                return Unit.INSTANCE;
            }

            default: {
                // Any stage above 5 reads the profile and replies through a MainThreadTask.
                Profile profile = service.getProfile();
                Set replayableMethods = BgClient.nonReplayableMethods;
                BgClient.runOnMain(new MainThreadTask(profile, service, callback, 7));
                return Unit.INSTANCE;
            }
        }
    }

    public VpnTask(VpnPlugin service, MethodReply callback, int stage) {
        this.stage = stage;
        this.service = service;
        this.callback = callback;
    }
}
