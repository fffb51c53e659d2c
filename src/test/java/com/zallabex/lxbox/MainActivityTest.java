/*
 * The window, opened with :bg's provider as the UI process reaches it. Its channels: a call from
 * Dart on com.zallabex.lxbox/methods reaches :bg; "schedule" on its bg_update channel saves the
 * due time, and the due job, finding the window open, ticks it there; the assistant's request, a
 * call of :bg to the UI, reaches Dart through the window and Dart's answer goes back. The
 * exit-reason calls, made from Dart as the Flutter stand-in hands them to MainActivity:
 * getBgExitMarks merges the saved journal with the system's exits of :bg (own "self:" exits and
 * other processes left out, a journal entry winning over the system's record of the same exit,
 * oldest first, JSON nulls as null); getProcessExitInfo lists every exit of the package with its
 * memory figures and, for a crash, the trace text.
 */
package com.zallabex.lxbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;

import com.zallabex.lxbox.appfunctions.ApiResponse;
import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService;
import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityManager;

import unnamed.BackgroundPassRegistry;
import unnamed.EmptySentinel;
import unnamed.Emitter;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ProcessShadow.class, BgTestHost.FifoPipes.class})
public class MainActivityTest {
    static final String METHODS = "com.zallabex.lxbox/methods";
    static final String UPDATE = "com.zallabex.lxbox/bg_update";

    /** The window as the host runs it; the engine it configures is the one Dart talks through. */
    public static class Window extends MainActivity {
        FlutterEngine engine;

        @Override
        public void configureFlutterEngine(FlutterEngine flutterEngine) {
            engine = flutterEngine;
            super.configureFlutterEngine(flutterEngine);
        }
    }

    static final class Answer implements MethodChannel.Result {
        Object value = "none";

        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { value = "error " + code; }
        @Override public void notImplemented() { value = "notImplemented"; }
    }

    final Application app = BgTestHost.heldBgApp();
    ActivityController<Window> controller;
    Window window;
    ShadowActivityManager am;

    @Before
    public void setUp() {
        BgTestHost.provider(app);
        Robolectric.setupContentProvider(BgTestHost.OtherProcessProvider.class, EmptySentinel.authority(app));
        controller = Robolectric.buildActivity(Window.class).setup();
        window = controller.get();
        am = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
    }

    @After
    public void tearDown() {
        if (!window.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Dart's call on a channel of the window; its answer once the main looper has brought it. */
    Object dart(String channel, String method, Object args) throws Exception {
        Answer answer = new Answer();
        window.engine.getDartExecutor().invokeFromDart(channel, method, args, answer);
        BgTestHost.turnUntil(10_000, () -> !"none".equals(answer.value));
        return answer.value;
    }

    Object dart(String method) throws Exception {
        return dart(METHODS, method, null);
    }

    @Test
    public void windowChannelsReachBgTheJobAndDart() throws Exception {
        assertTrue(BgTestHost.turnUntil(10_000, () -> Emitter.uiAttached));
        assertEquals(Boolean.TRUE, dart(METHODS, "setKeepOnExit", Map.of("enabled", true)));
        assertEquals(Boolean.TRUE, BgTestHost.call("getKeepOnExit", ""));

        List<String> toDart = new ArrayList<>();
        window.engine.getDartExecutor().setDartHandler(UPDATE, (call, result) -> toDart.add(call.method));
        assertNull(dart(UPDATE, "schedule", Map.of("enabled", false, "nextDueAtMs", 0L)));
        assertEquals("0", BackgroundPassRegistry.loadState(app).getProperty("next_due_at_ms"));
        assertFalse(Robolectric.setupService(BackgroundUpdateJobService.class).onStartJob(null));
        assertEquals(List.of("tick"), toDart);

        // Dart answers the assistant's request that :bg sends to the UI.
        window.engine.getDartExecutor().setDartHandler(METHODS, (call, result) -> {
            if (call.method.equals("assistantCall")) result.success(Map.of("status", 200, "body", (String) call.argument("path")));
        });
        BgTestHost.call("setAppFunctionsEnabled", "{\"enabled\":true}");
        LxBoxAppFunctionService service = Robolectric.setupService(LxBoxAppFunctionService.class);
        ApiResponse answer = (ApiResponse) BgTestHost.host(app, 10, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> service.requestApi("GET", "/vpn/status", "", c)));
        assertEquals("/vpn/status", answer.body);

        controller.pause().stop().destroy();
        assertNull(BackgroundPassRegistry.windowPass);
    }

    static ApplicationExitInfo exit(String process, int pid, long timestamp, int reason, String summary) {
        ShadowActivityManager.ApplicationExitInfoBuilder b = ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(process).setPid(pid).setTimestamp(timestamp).setReason(reason).setStatus(9);
        if (summary != null) b.setProcessStateSummary(summary.getBytes(StandardCharsets.UTF_8));
        return b.build();
    }

    @Test
    public void bgExitMarksMergeJournalAndSystem() throws Exception {
        am.addApplicationExitInfo(exit("com.zallabex.lxbox:bg", 11, 3000L, ApplicationExitInfo.REASON_LOW_MEMORY, null));
        am.addApplicationExitInfo(exit("com.zallabex.lxbox:bg", 12, 4000L, ApplicationExitInfo.REASON_EXIT_SELF, "self:idle"));
        am.addApplicationExitInfo(exit("com.zallabex.lxbox:ui", 13, 5000L, ApplicationExitInfo.REASON_CRASH, null));
        am.addApplicationExitInfo(exit("com.zallabex.lxbox:bg", 14, 1000L, ApplicationExitInfo.REASON_SIGNALED, "core=Started"));
        Files.write(new File(window.getFilesDir(), "bg_exit_journal.json").toPath(),
                ("[{\"timestamp\":3000,\"pid\":11,\"reason\":\"watchdog\"},"
                        + "{\"timestamp\":2000,\"pid\":10,\"reason\":\"stop timeout\"}]").getBytes(StandardCharsets.UTF_8));

        List<Map<String, Object>> marks = (List<Map<String, Object>>) dart("getBgExitMarks");
        assertEquals(3, marks.size());
        assertEquals(1000L, marks.get(0).get("timestamp"));
        assertEquals("SIGNALED", marks.get(0).get("reason"));
        assertEquals("core=Started", marks.get(0).get("summary"));
        assertEquals("stop timeout", marks.get(1).get("reason"));
        assertEquals("watchdog", marks.get(2).get("reason"));

        // A damaged journal is dropped; the system's records still come.
        Files.write(new File(window.getFilesDir(), "bg_exit_journal.json").toPath(), "[1,".getBytes(StandardCharsets.UTF_8));
        marks = (List<Map<String, Object>>) dart("getBgExitMarks");
        assertEquals(2, marks.size());
        assertEquals("LOW_MEMORY", marks.get(1).get("reason"));
        assertNull(marks.get(1).get("summary"));
    }

    @Test
    public void processExitInfoListsEveryExitWithTrace() throws Exception {
        am.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName("com.zallabex.lxbox:ui").setPid(21).setTimestamp(7000L)
                .setReason(ApplicationExitInfo.REASON_CRASH).setPss(1234L).setRss(5678L)
                .setDescription("crash").setTraceInputStream(new ByteArrayInputStream(
                        "java.lang.IllegalStateException\n\tat x.y()".getBytes(StandardCharsets.UTF_8)))
                .build());
        am.addApplicationExitInfo(exit("com.zallabex.lxbox:bg", 22, 8000L, ApplicationExitInfo.REASON_EXIT_SELF, "self:idle"));

        List<Map<String, Object>> infos = (List<Map<String, Object>>) dart("getProcessExitInfo");
        assertEquals(2, infos.size());
        Map<String, Object> bg = infos.get(0);
        assertEquals("EXIT_SELF", bg.get("reason"));
        assertEquals("self:idle", bg.get("summary"));
        assertNull(bg.get("trace"));
        Map<String, Object> crash = infos.get(1);
        assertEquals("com.zallabex.lxbox:ui", crash.get("process"));
        assertEquals("CRASH", crash.get("reason"));
        assertEquals(1234L, crash.get("pss"));
        assertEquals(5678L, crash.get("rss"));
        assertEquals("java.lang.IllegalStateException\n\tat x.y()", crash.get("trace"));
    }
}
