/*
 * The assistant job: the public functions of LxBoxAppFunctionService and the assistant* named
 * calls of BgMethods answer from the running VPN and the core stand-in (a selector "proxy" whose
 * two exits are HTTP proxies that the test runs on 127.0.0.1, so what goes through an exit is
 * seen); startVpn and stopVpn drive the service; requestApi reaches the UI over the event pipe,
 * and with no UI opens the app and then gives up with a notification; the platform's
 * onExecuteFunction call runs a function, serializes its result and stops on cancel; the enable
 * switch refuses every function while off and follows into the platform's function states.
 */
package com.zallabex.lxbox.appfunctions;

import static com.zallabex.lxbox.BgTestHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.appfunctions.AppFunctionException;
import android.app.appfunctions.AppFunctionManager;
import android.app.appfunctions.ExecuteAppFunctionRequest;
import android.app.appfunctions.ExecuteAppFunctionResponse;
import android.app.appsearch.GenericDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.os.ParcelFileDescriptor;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.vpn.BgControlProvider;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.BufferEncoder;
import unnamed.ExecutionException;
import unnamed.TunnelStatus;
import unnamed.VpnHolder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class LxBoxAppFunctionServiceTest {
    static final String FN = "com.zallabex.lxbox.appfunctions.LxBoxAppFunctions#";

    final Application app = BgTestHost.heldBgApp();
    BgControlProvider provider;
    LxBoxAppFunctionService service;
    /** The two exits: HTTP proxies on 127.0.0.1 that note each request line they get. */
    final ServerSocket[] exits = new ServerSocket[2];
    final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    /** How far the main looper's clock moves at each turn of host(). */
    long stepMs = 10;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 2; i++) {
            exits[i] = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            serveProxy(exits[i], i == 0 ? "exit-a" : "exit-b");
        }
        String config = "{\"outbounds\":["
                + "{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"exit-a\",\"exit-b\"]},"
                + "{\"type\":\"http\",\"tag\":\"exit-a\",\"server\":\"127.0.0.1\",\"server_port\":" + exits[0].getLocalPort() + "},"
                + "{\"type\":\"http\",\"tag\":\"exit-b\",\"server\":\"127.0.0.1\",\"server_port\":" + exits[1].getLocalPort() + "}],"
                + "\"route\":{\"final\":\"proxy\"}}";
        BgTestHost.writeConfig(app, config);
        provider = BgTestHost.provider(app);
        service = Robolectric.setupService(LxBoxAppFunctionService.class);
        call("setHasTun", "{\"enabled\":false}");
    }

    @After
    public void tearDown() throws Exception {
        // The VPN's state is static: the next test starts from a stopped VPN.
        host(() -> Start.callProvider(provider, app, "stopVPN", ""));
        host(() -> {
            while (VpnHolder.state.status != TunnelStatus.Stopped) Thread.sleep(5);
            return null;
        });
        for (ServerSocket s : exits) s.close();
    }

    /** A proxy that answers plain requests with 200 "via NAME" and refuses CONNECT tunnels. */
    void serveProxy(ServerSocket server, String name) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    byte[] buf = new byte[8192];
                    int n = s.getInputStream().read(buf);
                    if (n <= 0) continue;
                    String line = new String(buf, 0, n, StandardCharsets.ISO_8859_1).split("\r\n")[0];
                    seen.add(name + " " + line);
                    String body = "via " + name;
                    s.getOutputStream().write((line.startsWith("CONNECT") ? "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n"
                            : "HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
                            .getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // closed
                }
            }
        }, "proxy-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** Work on a worker while the main looper turns and the VPN service starts when asked. */
    Object host(Callable<Object> work) throws Exception {
        return BgTestHost.host(app, stepMs, work);
    }

    /** A suspend function of the service, run to its end. */
    interface Fn {
        Object run(kotlin.coroutines.Continuation<Object> c);
    }

    Object fn(Fn f) throws Exception {
        return host(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> f.run(c)));
    }

    /** The error code a function fails with. */
    int fnError(Fn f) throws Exception {
        try {
            fn(f);
        } catch (ExecutionException e) {
            return e.getErrorCode();
        }
        fail("no error");
        return 0;
    }

    void startVpn() throws Exception {
        host(() -> Start.callProvider(provider, app, "startVpnService", ""));
        host(() -> {
            while (VpnHolder.state.status != TunnelStatus.Started) Thread.sleep(5);
            return null;
        });
        assertEquals(TunnelStatus.Started, VpnHolder.state.status);
    }

    String next() throws InterruptedException {
        return seen.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void functionsAnswerFromTheRunningCore() throws Exception {
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        startVpn();
        ExitList all = (ExitList) fn(c -> service.listExits("proxy", "", c));
        assertEquals("proxy", all.direction);
        assertEquals(Arrays.asList("exit-a", "exit-b"), all.exits);
        assertEquals(2, all.total);
        assertEquals(Arrays.asList("exit-b"), ((ExitList) fn(c -> service.listExits("proxy", "B", c))).exits);
        assertEquals(1500, fnError(c -> service.listExits("nowhere", "", c)));

        // The selection reaches the core: the app's own routing now leaves through exit-b.
        ExitSelection selection = (ExitSelection) fn(c -> service.selectExit("proxy", "exit-b", c));
        assertTrue(selection.changed);
        assertEquals(false, ((ExitSelection) fn(c -> service.selectExit("proxy", "exit-b", c))).changed);
        String url = "http://127.0.0.1:9/page";
        UrlCheckReport report = (UrlCheckReport) fn(c -> service.checkUrl(url, "", c));
        assertEquals("ok", report.outcome);
        assertEquals(200, report.httpStatus);
        assertEquals("exit-b", report.route.exit);
        assertEquals("exit-b GET " + url + " HTTP/1.1", next());

        // The exit check fetches its trace page through the direction's exit, which refuses it.
        ExitCheck check = (ExitCheck) fn(c -> service.checkExit("proxy", c));
        assertEquals("failed", check.outcome);
        assertEquals("exit-b", check.exit);
        assertTrue(next().startsWith("exit-b CONNECT "));

        List<AppMatch> apps = (List<AppMatch>) fn(c -> service.findApps("lxbox", c));
        assertEquals(app.getPackageName(), apps.get(0).packageName);
    }

    @Test
    public void startAndStopVpnDriveTheService() throws Exception {
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        assertEquals("started", ((VpnState) fn(service::startVpn)).status);
        assertEquals(TunnelStatus.Started, VpnHolder.state.status);
        // Asked again, the running tunnel is only reported.
        assertEquals("started", ((VpnState) fn(service::startVpn)).status);
        assertEquals("stopped", ((VpnState) fn(service::stopVpn)).status);
        assertEquals(TunnelStatus.Stopped, VpnHolder.state.status);
        // Without a config there is nothing to start.
        new File(app.getFilesDir(), "config.json").delete();
        unnamed.NotificationStrings.cachedConfig = null;
        assertEquals(1500, fnError(service::startVpn));
        // With the VPN off the exit check reports it, and selecting an exit fails.
        assertEquals("vpn_off", ((ExitCheck) fn(c -> service.checkExit("proxy", c))).outcome);
        assertEquals(3501, fnError(c -> service.selectExit("proxy", "exit-b", c)));
    }

    @Test
    public void switchRefusesFunctionsWhileOffAndSetsPlatformStates() throws Exception {
        assertEquals(AppFunctionException.ERROR_DISABLED, fnError(c -> service.listExits("proxy", "", c)));
        assertEquals(AppFunctionException.ERROR_DISABLED, fnError(service::stopVpn));
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        assertEquals("proxy", ((ExitList) fn(c -> service.listExits("proxy", "", c))).direction);
        // The platform's state of every function follows the switch; each switch runs in the
        // background, so the next waits until the last function (callApi) took this one.
        assertEquals(true, platformEnabled(FN + "callApi", true));
        call("setAppFunctionsEnabled", "{\"enabled\":false}");
        assertEquals(false, platformEnabled(FN + "listExits", false));
        assertEquals(false, platformEnabled(FN + "startVpn", false));
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        assertEquals(true, platformEnabled(FN + "startVpn", true));
    }

    /** The platform's enabled state of a function, once it is the expected one or 5 s passed. */
    boolean platformEnabled(String id, boolean expected) throws Exception {
        AtomicReference<Boolean> out = new AtomicReference<>();
        long deadline = System.currentTimeMillis() + 5_000;
        // The switch reaches the platform in the background.
        do {
            new AppFunctionManager(app).isAppFunctionEnabled(id, Runnable::run, new OutcomeReceiver<Boolean, Exception>() {
                @Override public void onResult(Boolean r) { out.set(r); }
                @Override public void onError(Exception e) { }
            });
            if (out.get() == expected) break;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return out.get();
    }

    /** The platform's call: onExecuteFunction with a parameter document, the answer on a receiver. */
    Object execute(String id, GenericDocument params) throws Exception {
        return execute(id, params, new CancellationSignal(), 0);
    }

    /** The same, cancelled through its signal after cancelAfterMs when that is above zero. */
    Object execute(String id, GenericDocument params, CancellationSignal signal, long cancelAfterMs) throws Exception {
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        ExecuteAppFunctionRequest request = new ExecuteAppFunctionRequest.Builder(app.getPackageName(), FN + id)
                .setParameters(params).build();
        service.onExecuteFunction(request, "com.example.assistant", signal,
                new OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>() {
                    @Override public void onResult(ExecuteAppFunctionResponse r) { outcome.add(r); }
                    @Override public void onError(AppFunctionException e) { outcome.add(e); }
                });
        return host(() -> {
            if (cancelAfterMs > 0) {
                Thread.sleep(cancelAfterMs);
                signal.cancel();
            }
            return outcome.poll(20, TimeUnit.SECONDS);
        });
    }

    @Test
    public void platformCallRunsTheFunctionAndSerializesItsResult() throws Exception {
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        startVpn();
        GenericDocument params = new GenericDocument.Builder<>("", "", "")
                .setPropertyString("direction", "proxy").setPropertyString("filter", "a").build();
        Object answer = execute("listExits", params);
        assertTrue(String.valueOf(answer), answer instanceof ExecuteAppFunctionResponse);
        GenericDocument result = ((ExecuteAppFunctionResponse) answer).getResultDocument()
                .getPropertyDocument(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE);
        assertEquals("proxy", result.getPropertyString("direction"));
        assertEquals(Arrays.asList("exit-a"), Arrays.asList(result.getPropertyStringArray("exits")));
        assertEquals(1L, result.getPropertyLong("total"));
        // A list of results, and a result with a nested one.
        GenericDocument app0 = ((ExecuteAppFunctionResponse) execute("findApps", new GenericDocument.Builder<>("", "", "")
                .setPropertyString("query", "lxbox").build())).getResultDocument()
                .getPropertyDocumentArray(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE)[0];
        assertEquals(app.getPackageName(), app0.getPropertyString("packageName"));
        GenericDocument report = ((ExecuteAppFunctionResponse) execute("checkUrl", new GenericDocument.Builder<>("", "", "")
                .setPropertyString("url", "http://127.0.0.1:9/").build())).getResultDocument()
                .getPropertyDocument(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE);
        assertEquals(200L, report.getPropertyLong("httpStatus"));
        assertEquals("exit-a", report.getPropertyDocument("route").getPropertyString("exit"));
        // The status function answers with the serialized VpnState.
        Object status = execute("getVpnStatus", new GenericDocument.Builder<>("", "", "").build());
        assertEquals("started", ((ExecuteAppFunctionResponse) status).getResultDocument()
                .getPropertyDocument(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE).getPropertyString("status"));
        // An unknown function and a failing one come back as errors.
        Object unknown = execute("pauseVpn", new GenericDocument.Builder<>("", "", "").build());
        assertEquals(AppFunctionException.ERROR_FUNCTION_NOT_FOUND, ((AppFunctionException) unknown).getErrorCode());
        Object missing = execute("listExits", new GenericDocument.Builder<>("", "", "")
                .setPropertyString("direction", "nowhere").build());
        assertEquals(1500, ((AppFunctionException) missing).getErrorCode());
        // A call still waiting (here for the UI, which is not open) ends when the caller cancels.
        Object cancelled = execute("getApiHelp", new GenericDocument.Builder<>("", "", "").build(), new CancellationSignal(), 300);
        assertEquals(AppFunctionException.ERROR_CANCELLED, ((AppFunctionException) cancelled).getErrorCode());
    }

    @Test
    public void requestApiIsAnsweredByTheUiOverTheEventPipe() throws Exception {
        call("setAppFunctionsEnabled", "{\"enabled\":true}");
        // No UI listens: the app is opened, and when it does not answer within 10 s the call
        // fails and a notification offers to open it.
        stepMs = 1000;
        assertEquals(3501, fnError(service::fetchStatus));
        stepMs = 10;
        assertEquals(com.zallabex.lxbox.MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(7501));
        ParcelFileDescriptor readEnd = BgTestHost.openPipe(provider, new android.os.Binder());
        // The UI's side: acknowledges each "!call" and answers it with the route it asked for.
        Thread ui = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(BgTestHost.tail(new ParcelFileDescriptor.AutoCloseInputStream(readEnd)))) {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    String name = new String(frame, 1, frame[0], StandardCharsets.UTF_8);
                    if (!name.equals("!call")) continue;
                    Map call = (Map) BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(frame, 1 + frame[0], frame.length - 1 - frame[0]));
                    Map args = (Map) call.get("args");
                    Object id = call.get("id");
                    Start.callProvider(provider, app, "uiCallAck", "{\"id\":" + id + "}");
                    Start.callProvider(provider, app, "uiCallReply", "{\"id\":" + id + ",\"kind\":\"ok\",\"value\":{\"status\":200,\"body\":\""
                            + args.get("method") + " " + args.get("path") + "\"}}");
                }
            } catch (Exception e) {
                // pipe closed
            }
        }, "ui");
        ui.setDaemon(true);
        ui.start();
        ApiResponse help = (ApiResponse) fn(service::fetchStatus);
        assertEquals(200, help.status);
        assertEquals("GET /help", help.body);
        ApiResponse put = (ApiResponse) fn(c -> service.requestApi(" put ", "/vpn/exit", "{}", c));
        assertEquals("PUT /vpn/exit", put.body);
        // Bad requests never reach the UI.
        assertEquals(AppFunctionException.ERROR_INVALID_ARGUMENT, fnError(c -> service.requestApi("TRACE", "/help", "", c)));
        assertEquals(AppFunctionException.ERROR_INVALID_ARGUMENT, fnError(c -> service.requestApi("GET", "help", "", c)));
        // The UI goes away (its pipe and token are static state of the process).
        provider.call("uiAttached", null, new Bundle());
    }

    @Test
    public void assistantCallsAnswerTheUi() throws Exception {
        // The same commands for the UI's assistant, with their errors as an error map.
        assertEquals("vpn_off", ((Map) ((Map) call("assistantSelectExit", "{\"direction\":\"proxy\",\"exit\":\"exit-b\"}")).get("error")).get("code"));
        assertEquals("vpn_off", ((Map) call("assistantCheckUrl", "{\"url\":\"http://127.0.0.1:9/\"}")).get("outcome"));
        startVpn();
        String index = "{\"route_final\":\"proxy\",\"directions\":[{\"tag\":\"proxy\",\"name\":\"Abroad\",\"exits\":[\"exit-a\",\"exit-b\"]}],"
                + "\"app_rules\":[{\"name\":\"Browsers\",\"packages\":[\"org.example.browser\"],\"outbound\":\"exit-a\"}]}";
        Map overview = (Map) call("assistantOverview", "{\"index\":" + org.json.JSONObject.quote(index) + "}");
        assertEquals("started", overview.get("vpn_status"));
        Map direction = (Map) ((List) overview.get("directions")).get(0);
        assertEquals("Abroad", direction.get("name"));
        assertEquals("exit-a", direction.get("current_exit"));
        Map route = (Map) call("assistantAppRoute", "{\"package\":\"org.example.browser\",\"index\":" + org.json.JSONObject.quote(index) + "}");
        assertEquals("exit-a", route.get("target"));
        assertEquals("Browsers", route.get("rule_name"));
        Map other = (Map) call("assistantAppRoute", "{\"package\":\"org.example.mail\",\"index\":" + org.json.JSONObject.quote(index) + "}");
        assertEquals("proxy", other.get("target"));
        assertEquals("Abroad", other.get("target_name"));
        assertEquals(Arrays.asList("exit-a", "exit-b"), ((Map) call("assistantListExits", "{\"direction\":\"proxy\"}")).get("exits"));
        assertEquals("not_found", ((Map) ((Map) call("assistantSelectExit", "{\"direction\":\"proxy\",\"exit\":\"exit-c\"}")).get("error")).get("code"));
        assertEquals(true, ((Map) call("assistantSelectExit", "{\"direction\":\"proxy\",\"exit\":\"exit-b\"}")).get("changed"));
        Map checked = (Map) call("assistantCheckUrl", "{\"url\":\"http://127.0.0.1:9/x\"}");
        assertEquals("ok", checked.get("outcome"));
        assertEquals("exit-b GET http://127.0.0.1:9/x HTTP/1.1", next());
        assertEquals("invalid_argument", ((Map) ((Map) call("assistantCheckUrl", "{\"url\":\"ftp://x\"}")).get("error")).get("code"));
        assertEquals(app.getPackageName(), ((Map) ((List) call("assistantFindApps", "{\"query\":\"lxbox\"}")).get(0)).get("package"));
    }
}
