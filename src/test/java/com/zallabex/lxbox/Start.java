/*
 * The host's part of the README's start command: Robolectric stands in for Android, creates the
 * real BoxApplication (as :bg, or :ui with -Dstart.process=ui) and the real BgControlProvider, copies
 * the config file named by -Dstart.config to where the UI saves it (files/config.json), then
 * runs the calls listed in the file named by -Dstart.calls, one a line, in order, printing each
 * answer. A line is `METHOD [JSON object]` (a named call through BgControlProvider.call),
 * `fn NAME [JSON array]` (a public function of LxBoxAppFunctionService), `job` (the background
 * update job's onStartJob), `broadcast ACTION [JSON object of string extras]` or `sleep MS` (lets
 * MS milliseconds pass, the main looper turning, e.g. for a started VPN to come up). A service
 * that a call starts is created and given the start command, as the system would. It asserts nothing
 * and is not run by the test command (its name does not end in Test).
 */
package com.zallabex.lxbox;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService;
import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;
import com.zallabex.lxbox.vpn.BgControlProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BufferEncoder;
import unnamed.EmptySentinel;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class Start {
    @Test
    public void run() throws Exception {
        String process = System.getProperty("start.process", "bg");
        ProcessShadow.processName = "com.zallabex.lxbox:" + process;
        Application app = RuntimeEnvironment.getApplication();
        // The config that the UI would save: the VPN starts with it.
        String config = System.getProperty("start.config", "");
        if (!config.isEmpty()) {
            Files.copy(Paths.get(config), new File(app.getFilesDir(), "config.json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The run keeps :bg alive, as an attached UI would: its idle exit would end the JVM.
        unnamed.BgLifecycle.hold();
        BgControlProvider provider = Robolectric.setupContentProvider(BgControlProvider.class,
                EmptySentinel.authority(app));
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
                    default: answer = onWorker(() -> callProvider(provider, app, name, rest)); break;
                }
                System.out.println("< " + answer);
            } catch (Throwable t) {
                System.out.println("< thrown " + t);
            }
            startServices(app);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Lets ms pass: for the threads, while the main looper turns, then on the app's clock
     * (SystemClock, which the host moves only on request), running what falls due.
     */
    static Object sleep(long ms) throws Exception {
        onWorker(() -> {
            Thread.sleep(ms);
            return null;
        });
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return "slept " + ms + " ms";
    }

    /** The services created so far, by class name: each is created once, as the system does. */
    static final Map<String, ServiceController<?>> services = new HashMap<>();
    static int lastStartId;

    /**
     * The system's part of startService and startForegroundService: the service that each start
     * intent names is created (once) and gets the start command.
     */
    static void startServices(Application app) throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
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
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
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
            while (!result.isCompleted() && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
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
    static Object startJob() {
        BackgroundUpdateJobService service = Robolectric.setupService(BackgroundUpdateJobService.class);
        return "onStartJob returned " + service.onStartJob((JobParameters) null);
    }

    /** A broadcast to the app's registered receivers, VpnStatusReceiver among them. */
    static Object broadcast(Application app, String rest) throws Exception {
        int space = rest.indexOf(' ');
        Intent intent = new Intent(space < 0 ? rest : rest.substring(0, space));
        if (space >= 0) {
            JSONObject extras = new JSONObject(rest.substring(space + 1));
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, String.valueOf(extras.get(key)));
            }
        }
        app.sendBroadcast(intent);
        return "sent";
    }

    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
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
