/*
 * The host's part of the README's start command: Robolectric stands in for Android, creates the
 * real BoxApplication (as :bg, or :ui with -Dstart.process=ui) and the real BgControlProvider, copies
 * the files listed in -Dstart.files (`NAME<tab>PATH` lines) into the app's files folder as the UI
 * saves them (config.json among them), then runs the calls listed in the file named by
 * -Dstart.calls, one a line, in order, printing each answer. A line is `METHOD [JSON object]` (a
 * named call through BgControlProvider.call), `fn NAME [JSON array]` (a public function of
 * LxBoxAppFunctionService), `job` (the background update job's onStartJob), `broadcast ACTION
 * [JSON object of string extras]`, `sleep MS` (lets MS milliseconds pass, the main looper turning,
 * e.g. for a started VPN to come up), `revoke` (the system takes the VPN away), `open CLASS
 * [JSON intent]` (starts an activity and prints its texts; a non-standard launch mode's screen on
 * top gets the intent), `screen` (the top screen's texts), `click TEXT` (a view, else a
 * notification's action or content), `type TEXT` (into the focused, else first, editable field),
 * `notifications`, `dart CHANNEL METHOD [JSON]` and `pass CHANNEL METHOD [JSON]` (the Dart
 * side's call on the window's or the background pass's engine), `answer METHOD [JSON]` (what Dart
 * answers to the window's calls) or `events` (attaches the UI's event pipe; each event, and each
 * call of the window to Dart, is printed after the call during which it came). In JSON, {"$bytes": BASE64} is a byte array. The host stands for a user who has
 * allowed the VPN; it delivers broadcasts to the manifest's receivers, creates a service that a call
 * starts and gives it the start command, binds bound services (Robolectric's real bound services),
 * starts the app's activities and destroys finished ones, as the system would; while a call waits,
 * the app's clock runs with real time, and the active network is a VPN from a successful establish()
 * until that tunnel is closed. It asserts nothing and is not run by the test command (its name does not end in Test).
 */
package com.zallabex.lxbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService;
import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxVpnService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.MethodReply;
import unnamed.BackgroundPassRegistry;
import unnamed.BufferEncoder;
import unnamed.CallHandler;
import unnamed.CallTable;
import unnamed.EmptySentinel;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ProcessShadow.class, BgTestHost.FifoPipes.class, Start.VpnBuilder.class})
public class Start {
    @Test
    public void run() throws Exception {
        String process = System.getProperty("start.process", "bg");
        ProcessShadow.processName = "com.zallabex.lxbox:" + process;
        realClock = true;
        // A user who has allowed the VPN before; bindService creates and binds the service.
        ShadowVpnService.setPrepareResult(null);
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        // The files that the UI would save, by name: the VPN starts with config.json.
        for (String entry : Files.readAllLines(Paths.get(System.getProperty("start.files")))) {
            int tab = entry.indexOf('\t');
            if (tab > 0) Files.copy(Paths.get(entry.substring(tab + 1)), new File(app.getFilesDir(),
                    entry.substring(0, tab)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The run keeps :bg alive, as an attached UI would: its idle exit would end the JVM.
        unnamed.BgLifecycle.held = unnamed.BgLifecycle.holds.incrementAndGet() > 0;
        // The window reaches :bg as another process does, over a pipe that waits for what comes.
        BgControlProvider provider = BgTestHost.provider(app);
        Robolectric.setupContentProvider(BgTestHost.OtherProcessProvider.class, EmptySentinel.authority(app));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            System.out.println("> " + line);
            try {
                Object answer;
                switch (name) {
                    case "fn": answer = callFunction(rest); break;
                    case "job": answer = startJob(); break;
                    case "broadcast": answer = broadcast(app, rest); break;
                    case "sleep": answer = sleep(Long.parseLong(rest)); break;
                    case "open": answer = open(intent(app, rest)); break;
                    case "screen": answer = screen(); break;
                    case "notifications": answer = notifications(); break;
                    case "answer": answer = answer(rest); break;
                    case "click": answer = click(rest); break;
                    case "type": answer = type(rest); break;
                    case "dart": case "pass": answer = dart(app, name.equals("pass"), rest); break;
                    case "revoke": answer = revoke(); break;
                    case "events": events = BgTestHost.attachPipe(provider, null); answer = "attached"; break;
                    default: answer = onWorker(() -> callProvider(provider, app, name, rest)); break;
                }
                System.out.println("< " + show(answer));
            } catch (Throwable t) {
                System.out.println("< thrown " + t);
            }
            startServices(app);
            ShadowLooper.idleMainLooper();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            for (Object[] event; (event = events.poll()) != null; ) {
                System.out.println("event " + event[0] + " " + show(event[1]));
            }
        }
    }

    /** The event pipe's frames once `events` attached it; the toasts printed so far. */
    static BlockingQueue<Object[]> events = new java.util.concurrent.LinkedBlockingQueue<>();
    static int toasts;
    /** The open screens, the top one last. */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * An intent as a launcher or share sheet sends it: `CLASS [{"action", "type", "extras", "uris"}]`,
     * CLASS given in full or from the package on (".MainActivity"). The action defaults to the
     * launcher's MAIN; the uris go as EXTRA_STREAM (a list for SEND_MULTIPLE) or as the data.
     */
    static Intent intent(Application app, String rest) throws Exception {
        int space = rest.indexOf(' ');
        String name = space < 0 ? rest : rest.substring(0, space);
        JSONObject spec = new JSONObject(space < 0 ? "{}" : rest.substring(space + 1));
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN))
                .setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        putExtras(intent, spec.optJSONObject("extras"));
        ArrayList<Uri> uris = new ArrayList<>();
        JSONArray list = spec.optJSONArray("uris");
        for (int i = 0; list != null && i < list.length(); i++) uris.add(Uri.parse(list.getString(i)));
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else if (!uris.isEmpty() && Intent.ACTION_SEND.equals(intent.getAction())) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else if (!uris.isEmpty()) {
            intent.setData(uris.get(0));
        }
        if (spec.has("type")) intent.setDataAndType(intent.getData(), spec.getString("type"));
        return intent;
    }

    /** Opens the activity that the intent names and prints its texts once the main looper has run. */
    static Object open(Intent intent) throws Exception {
        launch(intent);
        return settled();
    }

    /** The system's part: the activity is created, started and resumed, and goes on top. */
    static Activity launch(Intent intent) throws Exception {
        // A singleTop (or singleTask, singleInstance) screen on top gets the intent (onNewIntent) instead.
        ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (top != null && top.get().getClass().getName().equals(intent.getComponent().getClassName())
                && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || RuntimeEnvironment.getApplication()
                .getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE)) {
            return top.newIntent(intent).get();
        }
        // The new screen's window gets the focus once shown.
        screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true));
        Activity activity = screens.get(screens.size() - 1).get();
        if (activity instanceof FlutterActivity) {
            // Dart's side of the window's channels: what the window sends is printed as an event.
            for (String channel : new String[]{"com.zallabex.lxbox/methods", "com.zallabex.lxbox/bg_update"}) {
                engine(activity).getDartExecutor().setDartHandler(channel, (call, result) -> {
                    events.add(new Object[]{call.method, call.arguments});
                    if (dartAnswers.containsKey(call.method)) result.success(dartAnswers.get(call.method));
                    else result.notImplemented();
                });
            }
        }
        return activity;
    }

    /** What Dart answers to the window's calls, by method (`answer METHOD [JSON]`); others are not implemented. */
    static final Map<String, Object> dartAnswers = new HashMap<>();

    static Object answer(String rest) throws Exception {
        String[] parts = rest.split(" ", 2);
        dartAnswers.put(parts[0], parts.length > 1 ? toJava(new JSONTokener(parts[1]).nextValue()) : null);
        return "Dart answers " + parts[0];
    }

    static FlutterEngine engine(Activity window) throws Exception {
        Field engine = FlutterActivity.class.getDeclaredField("flutterEngine");
        engine.setAccessible(true);
        return (FlutterEngine) engine.get(window);
    }

    /** The top screen's texts after half a second of the main looper turning, for its work to show. */
    static Object settled() throws Exception {
        // The activities that the app started open first, as the system opens them.
        startServices(RuntimeEnvironment.getApplication());
        sleep(500);
        return screen();
    }

    /** The texts that the top screen's visible views show, its open dialog's first. */
    static Object screen() {
        if (screens.isEmpty()) return "no screen";
        Activity top = screens.get(screens.size() - 1).get();
        StringBuilder out = new StringBuilder(top.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out.append("\n  dialog:"));
        texts(top.getWindow().getDecorView(), out);
        return out;
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append("\n  | ").append(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the visible view (of the open dialog first) that shows text, as a tap would; answers the screen after. */
    static Object click(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null && !screens.isEmpty()) view = find(screens.get(screens.size() - 1).get().getWindow().getDecorView(), text);
        if (view == null) {
            // Else an action of a posted notification, or one titled text: its tap is sent; an
            // activity that it starts opens.
            for (Notification n : postedNotifications()) {
                PendingIntent tap = text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n.contentIntent : null;
                for (Notification.Action action : n.actions != null ? n.actions : new Notification.Action[0]) {
                    if (text.equals(action.title.toString())) tap = action.actionIntent;
                }
                if (tap != null) {
                    tap.send();
                    return Shadows.shadowOf(tap).isActivity() ? settled() : "sent " + text;
                }
            }
            return "no view shows " + text;
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return settled();
    }

    /**
     * The user types text into the focused editable field of the top screen (of its open dialog
     * first), else into its first one, as the keyboard commits it at the cursor; answers the screen after.
     */
    static Object type(String text) throws Exception {
        if (screens.isEmpty()) return "no screen";
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : screens.get(screens.size() - 1).get().getWindow()).getDecorView();
        View field = root.findFocus();
        if (field == null || !field.onCheckIsTextEditor()) field = editable(root);
        if (field == null) return "no editable field";
        field.requestFocus();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        return settled();
    }

    static View editable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.onCheckIsTextEditor() && view.isEnabled()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = editable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static List<Notification> postedNotifications() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The app's posted notifications: title, text and the actions that they offer. */
    static Object notifications() {
        StringBuilder out = new StringBuilder();
        for (Notification n : postedNotifications()) {
            out.append("\n  | ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : n.actions != null ? n.actions : new Notification.Action[0]) {
                out.append(" [").append(action.title).append("]");
            }
        }
        return out.length() == 0 ? "no notifications" : "notifications" + out;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A call from the Dart side on a named channel of the open window's engine (MainActivity opened
     * as the launcher would when no window is open) or, for pass, of the running background pass's
     * engine, on the main thread as the engine makes it; waits (a minute at most) for the reply.
     */
    static Object dart(Application app, boolean pass, String rest) throws Exception {
        String[] parts = rest.split(" ", 3);
        Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
        Reply reply = new Reply();
        if (pass) {
            // A started job brings its pass up on the main thread.
            BgTestHost.turnUntil(5000, () -> BackgroundPassRegistry.channel != null || !BackgroundPassRegistry.running);
            if (BackgroundPassRegistry.channel == null) return "no background pass runs";
            CallHandler handler = BackgroundPassRegistry.channel.messenger.handlers.get(parts[0]);
            if (handler == null) reply.notImplemented();
            else handler.onCall(new CallTable(parts[1], arguments), reply);
        } else {
            Activity window = null;
            for (ActivityController<? extends Activity> screen : screens) {
                if (screen.get() instanceof FlutterActivity) window = screen.get();
            }
            if (window == null) window = launch(intent(app, MainActivity.class.getName()));
            engine(window).getDartExecutor().invokeFromDart(parts[0], parts[1], arguments, reply);
        }
        long deadline = System.currentTimeMillis() + 60_000;
        for (long turned = System.currentTimeMillis(); !reply.isDone() && System.currentTimeMillis() < deadline; ) {
            turned = turnClock(turned);
            startServices(app);
            Thread.sleep(5);
        }
        return reply.isDone() ? reply.get() : "still running after 60 s";
    }

    /** The reply to a Dart-side call, as either engine's channel gives it. */
    static final class Reply extends CompletableFuture<Object> implements MethodChannel.Result, MethodReply {
        @Override public void success(Object result) { complete("success " + show(result)); }
        @Override public void error(String code, String message, Object details) {
            complete("error " + code + ": " + message + (details != null ? " " + show(details) : ""));
        }
        @Override public void notImplemented() { complete("not implemented"); }
    }

    /** An answer as text: maps and lists item by item, bytes as their UTF-8 text (hex when not text). */
    static String show(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            String text = new String(bytes, StandardCharsets.UTF_8);
            boolean plain = text.chars().allMatch(c -> c >= ' ' && c != 0xfffd || c == '\n' || c == '\t');
            return bytes.length + " bytes " + (plain ? JSONObject.quote(text) : HexFormat.of().formatHex(bytes));
        }
        StringJoiner items = new StringJoiner(", ", value instanceof Map ? "{" : "[", value instanceof Map ? "}" : "]");
        if (value instanceof Map) ((Map<?, ?>) value).forEach((k, v) -> items.add(k + "=" + show(v)));
        else if (value instanceof List) ((List<?>) value).forEach(v -> items.add(show(v)));
        else return String.valueOf(value);
        return items.toString();
    }

    /**
     * Lets ms pass: for the threads and, as during every call's wait, on the app's clock
     * (SystemClock), the main looper running what falls due.
     */
    static Object sleep(long ms) throws Exception {
        onWorker(() -> {
            Thread.sleep(ms);
            return null;
        });
        return "slept " + ms + " ms";
    }

    /** Whether the app's clock runs while a call waits: in the start, not in the tests' calls. */
    static boolean realClock;

    /**
     * Turns the main looper, the app's clock (SystemClock, the looper's delayed tasks) moving on by
     * the real time since `since`, as it runs on a device while a call waits; answers the time now.
     */
    static long turnClock(long since) {
        long now = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(realClock ? now - since : 0, TimeUnit.MILLISECONDS);
        return now;
    }

    /** The started services created so far, by class name: each is created once, as the system does. */
    static final Map<String, ServiceController<?>> services = new HashMap<>();
    static int lastStartId;

    /**
     * The system's part of startService and startForegroundService: the service that each start
     * intent names is created (once) and gets the start command; Robolectric lists bindService's
     * intents here too, whose services it created for the binding. The activities that the app
     * starts open; finished ones are destroyed.
     */
    static void startServices(Application app) throws Exception {
        Field real = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
        real.setAccessible(true);
        Object bound = real.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
        Field records = bound.getClass().getDeclaredField("records");
        records.setAccessible(true);
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) launch(intent);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) screens.remove(i).pause().stop().destroy();
        }
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || ((Map<?, ?>) records.get(bound)).containsKey(intent.getComponent())) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++lastStartId);
        }
    }

    /**
     * Runs a call on a worker thread, as a binder thread would, while this thread keeps the main
     * looper turning, for at most a minute.
     */
    public static Object onWorker(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        new Thread(task, "binder").start();
        long deadline = System.currentTimeMillis() + 60_000;
        long turned = System.currentTimeMillis();
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            turned = turnClock(turned);
            Thread.sleep(5);
        }
        turnClock(turned);
        if (!task.isDone()) return "still running after 60 s";
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    /** A named call, its payload encoded as BgClient does, its reply decoded or its error bundle. */
    public static Object callProvider(BgControlProvider provider, Application app, String method, String json)
            throws Exception {
        Bundle extras = new Bundle();
        if (!json.isEmpty()) {
            ByteBuffer buffer = BufferEncoder.INSTANCE.encode(toJava(new JSONObject(json)));
            byte[] bytes = new byte[buffer.position()];
            buffer.flip();
            buffer.get(bytes);
            EmptySentinel.putBytes(app, extras, "a", "af", bytes);
        }
        Bundle reply = provider.call(method, null, extras);
        if (reply.containsKey("ec")) {
            return "error ec=" + reply.getString("ec") + " em=" + reply.getString("em");
        }
        byte[] bytes = EmptySentinel.readBytes(app, reply, "r", "rf", true);
        return bytes == null ? null : BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(bytes));
    }

    /** A public suspend function of the assistant's service, created as the platform creates it. */
    public static Object callFunction(String rest) throws Exception {
        int space = rest.indexOf(' ');
        String fn = space < 0 ? rest : rest.substring(0, space);
        JSONArray args = space < 0 ? new JSONArray() : new JSONArray(rest.substring(space + 1));
        LxBoxAppFunctionService service = Robolectric.setupService(LxBoxAppFunctionService.class);
        for (Method m : LxBoxAppFunctionService.class.getMethods()) {
            if (!m.getName().equals(fn) || m.getParameterCount() != args.length() + 1) continue;
            Object[] values = new Object[args.length() + 1];
            for (int i = 0; i < args.length(); i++) values[i] = toJava(args.get(i));
            // The function runs on a worker, while this thread keeps the main looper turning.
            kotlinx.coroutines.Deferred<Object> result = BuildersKt.async(
                    kotlinx.coroutines.GlobalScope.INSTANCE, Dispatchers.getIO(),
                    kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> {
                        values[values.length - 1] = cont;
                        try {
                            return m.invoke(service, values);
                        } catch (Exception e) {
                            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                        }
                    });
            long deadline = System.currentTimeMillis() + 60_000;
            for (long turned = System.currentTimeMillis(); !result.isCompleted() && System.currentTimeMillis() < deadline; ) {
                turned = turnClock(turned);
                // startVpn waits for the service that it asked the system to start.
                startServices(RuntimeEnvironment.getApplication());
                Thread.sleep(5);
            }
            Throwable failure = result.isCompleted() ? result.getCompletionExceptionOrNull() : null;
            if (failure != null) return "failed " + failure;
            return !result.isCompleted() ? "still running after 60 s" : result.getCompleted();
        }
        return "no function " + fn + " with " + args.length() + " argument(s)";
    }

    /** The background update job, started as the system starts it. */
    static Object startJob() throws Exception {
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        boolean started = service.onStartJob((JobParameters) null);
        // Dart's side of the pass's channels, once its engine is up: what the pass sends prints as an event.
        BgTestHost.turnUntil(5000, () -> BackgroundPassRegistry.channel != null || !BackgroundPassRegistry.running);
        for (String channel : new String[]{"com.zallabex.lxbox/methods", "com.zallabex.lxbox/bg_update"}) {
            if (BackgroundPassRegistry.channel == null) break;
            BackgroundPassRegistry.channel.messenger.codeHandlers.put(channel, new CallHandler() {
                @Override public void onCall(CallTable call, MethodReply result) {
                    events.add(new Object[]{call.name, call.arguments});
                    result.notImplemented();
                }
            });
        }
        return "onStartJob returned " + started;
    }

    /** The system takes the VPN away (another VPN app started): the running VPN service's onRevoke. */
    static Object revoke() {
        ServiceController<?> vpn = services.get(BoxVpnService.class.getName());
        if (vpn == null) return "no VPN service runs";
        ((VpnService) vpn.get()).onRevoke();
        return "revoked";
    }

    /**
     * The system's view of the VPN: a successful establish() makes the active network a VPN
     * (TRANSPORT_VPN) until the tunnel's descriptor is closed.
     */
    @Implements(VpnService.Builder.class)
    public static class VpnBuilder {
        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            Network active = cm.getActiveNetwork();
            NetworkCapabilities before = cm.getNetworkCapabilities(active);
            NetworkCapabilities vpn = new NetworkCapabilities(before);
            Shadows.shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            Shadows.shadowOf(cm).setNetworkCapabilities(active, vpn);
            File tun = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("tun").toFile(), "tun" + System.nanoTime());
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE,
                    new Handler(Looper.getMainLooper()), e -> Shadows.shadowOf(cm).setNetworkCapabilities(active, before));
        }
    }

    /** A broadcast to the app's registered receivers, VpnStatusReceiver among them, and to the manifest's. */
    static Object broadcast(Application app, String rest) throws Exception {
        int space = rest.indexOf(' ');
        Intent intent = new Intent(space < 0 ? rest : rest.substring(0, space));
        putExtras(intent, space < 0 ? null : new JSONObject(rest.substring(space + 1)));
        app.sendBroadcast(intent);
        // The manifest's receivers that match get it, each a new instance, as the system delivers it.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        // The registered receivers run, so that the services that they start come up after this call.
        ShadowLooper.idleMainLooper();
        return "sent";
    }

    /** The extras, as strings. */
    static void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras != null ? extras.keys() : Collections.emptyIterator(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(extras.get(key)));
        }
    }

    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // {"$bytes": BASE64} stands for a byte array.
            if (object.length() == 1 && object.has("$bytes")) return Base64.getDecoder().decode(object.getString("$bytes"));
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
