/*
 * The control channel in :bg and the boot settings behind it. Through BgControlProvider.call: the
 * get/set methods of BgMethods keep each setting in the "boxvpn_boot" preferences with its own
 * default, and a setter without its argument stores its default; unknown methods, missing and
 * ill-typed arguments, invokeAsync without an event pipe and a process that is exiting give their
 * error bundles, and every call gives back its unit of CallGuard.depth. Through BgClient, as the UI
 * calls: a call reaches the provider via the ContentResolver and a provider error comes back as a
 * ServiceError; a call refused by an exiting process is replayed until it is taken; an attached UI
 * (uiAttached with its pipe and token) gets invokeAsync answers through the event pipe.
 */
package com.zallabex.lxbox.vpn;

import static com.zallabex.lxbox.BgTestHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import unnamed.BgClient;
import unnamed.BgEventPipeHolder;
import unnamed.CallGuard;
import unnamed.Emitter;
import unnamed.EventReporter;
import unnamed.EventSession;
import unnamed.ReporterAction;
import unnamed.ReporterCallback;
import unnamed.ResultListener;
import unnamed.ServiceError;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class BgControlProviderTest {
    final Application app = BgTestHost.heldBgApp();
    final BgControlProvider provider = BgTestHost.provider(app);

    @After
    public void tearDown() {
        synchronized (CallGuard.lock) {
            CallGuard.exiting = false;
        }
        BgEventPipeHolder.attach(null);
    }

    static void await(BooleanSupplier done) throws Exception {
        assertTrue("timed out", BgTestHost.turnUntil(10_000, done));
    }

    @Test
    public void bootSettingsKeepTheirValuesInTheBootPreferences() throws Exception {
        // getter, setter, argument, preference key, default, value set
        Object[][] settings = {
                {"getAutoStart", "setAutoStart", "enabled", "auto_start_vpn", false, true},
                {"getAllowBypass", "setAllowBypass", "enabled", "allow_bypass", false, true},
                {"getAutoRedirect", "setAutoRedirect", "enabled", "auto_redirect", false, true},
                {"getCoreLogsEnabled", "setCoreLogsEnabled", "enabled", "core_logs_enabled", false, true},
                {"getCoreLogsVerbose", "setCoreLogsVerbose", "enabled", "core_logs_verbose", false, true},
                {"getKeepOnExit", "setKeepOnExit", "enabled", "keep_vpn_on_exit", true, false},
                {"getNotificationStop", "setNotificationStop", "enabled", "notification_stop", true, false},
                {"getNotificationSend", "setNotificationSend", "enabled", "notification_send", true, false},
                {"getNotificationRestart", "setNotificationRestart", "enabled", "notification_restart", true, false},
                {"getHasTun", "setHasTun", "enabled", "has_tun", true, false},
                {"getBackgroundMode", "setBackgroundMode", "mode", "background_mode", "never", "always"},
                {"getMemoryLimit", "setMemoryLimit", "value", "memory_limit", "auto", "512"},
        };
        SharedPreferences boot = app.getSharedPreferences("boxvpn_boot", 0);
        for (Object[] s : settings) {
            String getter = (String) s[0];
            assertEquals(getter, s[4], call(getter, ""));
            String value = s[5] instanceof String ? "\"" + s[5] + "\"" : String.valueOf(s[5]);
            call((String) s[1], "{\"" + s[2] + "\": " + value + "}");
            assertEquals(getter, s[5], call(getter, ""));
            assertEquals(getter, s[5], boot.getAll().get(s[3]));
        }
    }

    @Test
    public void missingArguments() throws Exception {
        // A flag setter without "enabled" stores its own default: true for the notification
        // switches and the TUN flag, false for the others.
        call("setNotificationStop", "{\"enabled\": false}");
        call("setNotificationStop", "{}");
        assertEquals(true, call("getNotificationStop", ""));
        call("setAutoStart", "{\"enabled\": true}");
        call("setAutoStart", "");
        assertEquals(false, call("getAutoStart", ""));
        call("setBackgroundMode", "{\"mode\": \"always\"}");
        call("setBackgroundMode", "{}");
        assertEquals("never", call("getBackgroundMode", ""));
        // A required argument fails the call.
        assertEquals("error ec=BG_BAD_ARGS em=missing argument: text", call("setNotificationText", "{}"));
    }

    @Test
    public void errorBundlesAndTheCallDepth() throws Exception {
        assertEquals("error ec=BG_UNKNOWN_METHOD em=noSuchMethod", call("noSuchMethod", ""));
        // Anything else thrown is BG_CALL_FAILED with its message.
        Object wrongType = call("setNotificationTitle", "{\"title\": 5}");
        assertTrue(String.valueOf(wrongType), String.valueOf(wrongType).startsWith("error ec=BG_CALL_FAILED em=")
                && String.valueOf(wrongType).contains("cannot be cast"));
        assertEquals("error ec=BG_NO_PIPE em=no event pipe", call("invokeAsync", "{\"x\": 1}"));
        synchronized (CallGuard.lock) {
            assertEquals(0, CallGuard.depth);
            CallGuard.exiting = true;
        }
        assertEquals("error ec=BG_EXITING em=service process is exiting", call("getAutoStart", ""));
        synchronized (CallGuard.lock) {
            assertEquals(0, CallGuard.depth);
        }
    }

    @Test
    public void bgClientCallsReachTheProvider() throws Exception {
        assertEquals(true, Start.onWorker(() -> BgClient.call(app, "setAutoRedirect", Collections.singletonMap("enabled", true))));
        assertEquals(true, Start.onWorker(() -> BgClient.call(app, "getAutoRedirect", null)));
        try {
            Start.onWorker(() -> BgClient.call(app, "noSuchMethod", null));
            fail();
        } catch (ServiceError e) {
            assertEquals("BG_UNKNOWN_METHOD", e.code);
            assertEquals("noSuchMethod", e.getMessage());
        }
    }

    @Test
    public void bgClientReplaysACallThatAnExitingProcessRefused() throws Exception {
        synchronized (CallGuard.lock) {
            CallGuard.exiting = true;
        }
        Object[] answer = new Object[1];
        Thread ui = new Thread(() -> answer[0] = BgClient.call(app, "getHasTun", null));
        ui.start();
        // Once refused, the call waits to be replayed; the process then takes calls again (as a
        // fresh process would).
        await(() -> ShadowLog.getLogsForTag("BgClient").stream()
                .anyMatch(l -> l.type == Log.WARN && l.msg.contains("replayed after BG_EXITING")));
        synchronized (CallGuard.lock) {
            CallGuard.exiting = false;
        }
        await(() -> !ui.isAlive());
        assertEquals(true, answer[0]);
    }

    @Test
    public void attachedUiGetsAsyncAnswersThroughTheEventPipe() throws Exception {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Bundle attach = new Bundle();
        attach.putParcelable("pfd", pipe[1]);
        attach.putBinder("token", new Binder());
        assertTrue(((Bundle) Start.onWorker(() -> provider.call("uiAttached", null, attach))).isEmpty());
        assertTrue(Emitter.uiAttached && BgEventPipeHolder.connected);

        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        ResultListener listener = new ResultListener() {
            @Override public void onSuccess(Object value) { results.add(value); }
            @Override public void onMissing() { results.add("missing"); }
            @Override public void onError(String code, String message, Object details) {
                results.add(code + ": " + message);
            }
        };
        BgClient.callAsync(app, "setKeepOnExit", Collections.singletonMap("enabled", false), listener, true);
        BgClient.callAsync(app, "noSuchMethod", null, listener, true);
        // Robolectric's pipe is a file: the UI reads it again from the start until both replies
        // have come (a reply read twice finds its call gone and is dropped).
        EventReporter reporter = new EventReporter(app);
        await(() -> {
            try {
                new EventSession(pipe[0].dup(), new ReporterCallback(reporter, 3), new ReporterAction(reporter, 17)).read();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return results.size() == 2;
        });
        assertTrue(results.toString(), results.containsAll(List.of(true, "BG_UNKNOWN_METHOD: noSuchMethod")));
        assertTrue(BgClient.pendingCalls.isEmpty());
        assertEquals(false, call("getKeepOnExit", ""));
    }
}
