/*
 * The diagnostics calls of the :bg process through BgControlProvider.call, with the VPN started
 * from a saved config as the system starts BoxVpnService: the one-shot and the streamed connection
 * test, the STUN test and the network quality test against servers of this test on 127.0.0.1
 * (their events reaching the UI's streams over the event pipe, their timeout and stop), probe
 * runs, path MTU, pprof profiles, memory figures and the last core stop; an address check through
 * an exit that leads to a block outbound; and what these calls answer while no VPN runs.
 */
package unnamed;

import static com.zallabex.lxbox.BgTestHost.call;
import static com.zallabex.lxbox.BgTestHost.startVpn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxVpnService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class DiagnosticsTest {
    static final String CONFIG = "{\"outbounds\":["
            + "{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\"]},"
            + "{\"type\":\"direct\",\"tag\":\"direct\"}],"
            + "\"route\":{\"final\":\"direct\"}}";

    final Application app = BgTestHost.bgApp();
    final BgControlProvider provider = BgTestHost.provider(app);
    HttpServer http;
    DatagramSocket stun;
    String base;

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body;
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/nq.json")) {
                body = ("{\"urls\":{\"small_https_download_url\":\"" + base + "/small\","
                        + "\"large_https_download_url\":\"" + base + "/large\","
                        + "\"https_upload_url\":\"" + base + "/upload\"}}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/large")) {
                body = new byte[256 * 1024];
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    in.readAllBytes();
                }
                body = "hello".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        stun = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread responder = new Thread(this::answerStun, "test-stun");
        responder.setDaemon(true);
        responder.start();
    }

    @After
    public void tearDown() throws Exception {
        call("stopVPN", "");
        http.stop(0);
        stun.close();
    }

    /** A STUN server: answers each binding request with the sender's address (XOR-MAPPED-ADDRESS). */
    void answerStun() {
        byte[] buf = new byte[1500];
        while (!stun.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                stun.receive(p);
                ByteBuffer req = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                if (req.getShort() != 0x0001) continue;
                byte[] tid = new byte[12];
                req.position(8);
                req.get(tid);
                ByteBuffer res = ByteBuffer.allocate(32);
                res.putShort((short) 0x0101).putShort((short) 12).putInt(0x2112A442).put(tid);
                res.putShort((short) 0x0020).putShort((short) 8).put((byte) 0).put((byte) 1);
                res.putShort((short) (p.getPort() ^ 0x2112));
                byte[] a = p.getAddress().getAddress();
                res.putInt(ByteBuffer.wrap(a).getInt() ^ 0x2112A442);
                stun.send(new DatagramPacket(res.array(), 32, p.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The first event of the stream name (of the kind event, or any when null), or null after 20 s. */
    static Map awaitEvent(BlockingQueue<Object[]> frames, String name, String event) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Object[] f = frames.poll(20, TimeUnit.MILLISECONDS);
            // A stream sends one event, or a batch of them as a list.
            if (f == null || !name.equals(f[0])) continue;
            for (Object e : f[1] instanceof List ? (List) f[1] : java.util.Collections.singletonList(f[1])) {
                if (e instanceof Map && (event == null || event.equals(((Map) e).get("event")))) return (Map) e;
            }
        }
        return null;
    }

    @Test
    public void connectionTest() throws Exception {
        startVpn(CONFIG);
        Map report = (Map) call("ccConnectionTestOnce", "{\"link\":\"" + base + "/ok\",\"timeoutMs\":10000}");
        assertEquals("ok", report.get("outcome"));
        assertEquals(200, report.get("http_status"));
        // The streamed test: its stages and then its result reach the UI over the event pipe.
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/connection_test");
        assertEquals(Boolean.TRUE, call("ccStartConnectionTest",
                "{\"link\":\"" + base + "/ok\",\"package_name\":\"\",\"user_agent\":\"\",\"headers\":[]}"));
        Map result = awaitEvent(frames, "lxbox/cc/connection_test", "result");
        assertNotNull(result);
        assertEquals(200, result.get("http_status"));
        assertEquals("", result.get("error"));
        assertEquals(Boolean.TRUE, call("ccStopConnectionTest", ""));
    }

    @Test
    public void stunAndNetworkQuality() throws Exception {
        startVpn(CONFIG);
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/stun_test", "lxbox/cc/network_quality");
        Map stunResult = (Map) call("ccStunTest", "{\"server\":\"127.0.0.1:" + stun.getLocalPort() + "\",\"timeoutMs\":5000}");
        assertTrue(String.valueOf(stunResult), ((String) stunResult.get("external_addr")).startsWith("127.0.0.1:"));
        // This server names no second address, so the NAT type cannot be told.
        assertEquals(Boolean.FALSE, stunResult.get("nat_type_supported"));
        // Its stages went to the UI's stun_test stream meanwhile.
        Map stage = awaitEvent(frames, "lxbox/cc/stun_test", "stage");
        assertEquals("lookup", stage.get("kind"));
        // A server that never answers: the test ends at its timeout.
        DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        try {
            Map timeout = (Map) call("ccStunTest", "{\"server\":\"127.0.0.1:" + silent.getLocalPort() + "\",\"timeoutMs\":500}");
            assertEquals("timeout", timeout.get("error"));
            // A test that the UI stops ends at once, as cancelled.
            java.util.concurrent.FutureTask<Object> waiting = new java.util.concurrent.FutureTask<>(() -> Start.callProvider(
                    provider, app, "ccStunTest", "{\"server\":\"127.0.0.1:" + silent.getLocalPort() + "\",\"timeoutMs\":20000}"));
            new Thread(waiting, "binder").start();
            for (int i = 0; i < 1000 && StunTestManager.activeTest.get() == null; i++) Thread.sleep(5);
            assertEquals(Boolean.TRUE, call("ccStopStunTest", ""));
            assertEquals(Boolean.TRUE, ((Map) waiting.get(5, TimeUnit.SECONDS)).get("cancelled"));
        } finally {
            silent.close();
        }
        Map quality = (Map) call("ccNetworkQualityTest",
                "{\"configUrl\":\"" + base + "/nq.json\",\"tag\":\"direct\",\"maxRuntimeSeconds\":2}");
        assertNull(String.valueOf(quality), quality.get("error"));
        assertTrue(((Number) quality.get("download_bps")).longValue() > 0);
        assertTrue(((Number) quality.get("upload_bps")).longValue() > 0);
        // And its progress to the network_quality stream.
        assertNotNull(awaitEvent(frames, "lxbox/cc/network_quality", null).get("phase"));
        // A test that the UI stops ends at once, as cancelled.
        java.util.concurrent.FutureTask<Object> waiting = new java.util.concurrent.FutureTask<>(() -> Start.callProvider(
                provider, app, "ccNetworkQualityTest", "{\"configUrl\":\"" + base + "/nq.json\",\"maxRuntimeSeconds\":20}"));
        new Thread(waiting, "binder").start();
        for (int i = 0; i < 1000 && NetworkQualityBridge.current.get() == null; i++) Thread.sleep(5);
        assertEquals(Boolean.TRUE, call("ccStopNetworkQualityTest", ""));
        assertEquals("cancelled", ((Map) waiting.get(5, TimeUnit.SECONDS)).get("error"));
    }

    @Test
    public void lastCoreStop() throws Exception {
        startVpn(CONFIG);
        assertNull(call("getLastCoreStop", ""));
        // What the core-timeout stop records, read back and cleared through the named calls.
        PlatformUtils.writeLastCoreStop(BoxVpnService.instance, "start took too long", null);
        Map stop = (Map) call("getLastCoreStop", "");
        assertEquals("start took too long", stop.get("message"));
        assertEquals("", stop.get("core"));
        assertTrue(((Number) stop.get("at")).longValue() > 0);
        assertEquals(Boolean.TRUE, call("clearLastCoreStop", ""));
        assertNull(call("getLastCoreStop", ""));
    }

    @Test
    public void probes() throws Exception {
        Map started = (Map) call("probeStart",
                "{\"config\":\"{\\\"outbounds\\\":[{\\\"type\\\":\\\"direct\\\",\\\"tag\\\":\\\"d\\\"}]}\"}");
        Object runId = started.get("runId");
        assertNotNull(String.valueOf(started), runId);
        String run = "{\"runId\":" + runId + ",\"tag\":\"d\",\"timeoutMs\":5000,";
        Map delay = (Map) call("probeUrlTest", run + "\"link\":\"" + base + "/ok\"}");
        assertEquals("", delay.get("error"));
        Map got = (Map) call("probeGetUrl", run + "\"link\":\"" + base + "/ok\"}");
        assertEquals("hello", got.get("content"));
        assertEquals(200, got.get("status"));
        Map stunResult = (Map) call("probeStunTest", run + "\"server\":\"127.0.0.1:" + stun.getLocalPort() + "\"}");
        assertTrue(String.valueOf(stunResult), ((String) stunResult.get("external_addr")).startsWith("127.0.0.1:"));
        // After the run stops, its id no longer works.
        assertNull(call("probeStop", "{\"runId\":" + runId + "}"));
        Map afterStop = (Map) call("probeGetUrl", run + "\"link\":\"" + base + "/ok\"}");
        assertEquals("probe run " + runId + " is not running", afterStop.get("error"));
        // A config the core refuses starts no run.
        Map refused = (Map) call("probeStart", "{\"config\":\"{\\\"outbounds\\\":[{\\\"tag\\\":\\\"d\\\"}]}\"}");
        assertTrue(String.valueOf(refused), ((String) refused.get("error")).contains("missing type"));
    }

    @Test
    public void localFigures() throws Exception {
        Map resolved = (Map) call("pathMtuResolve", "{\"host\":\" 127.0.0.1 \"}");
        assertEquals("127.0.0.1", resolved.get("host"));
        assertEquals(java.util.Collections.singletonList("127.0.0.1"), resolved.get("addresses"));
        // Whether the system ping tool exists depends on the machine: the answer echoes the probe
        // and says whether it came back, with the reason when it did not.
        Map probe = (Map) call("pathMtuProbe", "{\"ip\":\"127.0.0.1\",\"size\":1200,\"seq\":7}");
        assertEquals(1200, probe.get("size"));
        assertEquals(7, probe.get("seq"));
        assertTrue(String.valueOf(probe), Boolean.TRUE.equals(probe.get("ok")) || !"".equals(probe.get("error")));
        // A size below the IPv4 and ICMP headers is refused before any ping.
        assertEquals("size too small", ((Map) call("pathMtuProbe", "{\"ip\":\"127.0.0.1\",\"size\":20}")).get("error"));
        assertEquals("error ec=BG_BAD_ARGS em=missing argument: ip", call("pathMtuProbe", "{}"));
        assertTrue(((Map) call("pathMtuNetwork", "")).containsKey("vpn"));
        // The default profile is the goroutine dump, served by the core's pprof server.
        Object profile = call("pprofProfile", "");
        assertTrue(new String((byte[]) profile, StandardCharsets.UTF_8).startsWith("goroutine profile"));
        assertEquals("error ec=PPROF_FAILED em=unknown pprof profile: cmdline",
                call("pprofProfile", "{\"pathAndQuery\":\"cmdline\"}"));
        Map memory = (Map) call("getMemoryInfo", "");
        assertEquals(11, memory.size());
        assertTrue(((Number) memory.get("nativeHeapAllocated")).longValue() > 0);
    }

    @Test
    public void checkThroughABlockExit() throws Exception {
        // The exit "proxy" leads to the block outbound that it selects: the route says blocked.
        startVpn(CONFIG.replace("[\"direct\"]", "[\"block\"]").replace("\"}],", "\"},{\"type\":\"block\",\"tag\":\"block\"}],"));
        Map check = (Map) call("assistantCheckUrl", "{\"url\":\"" + base + "/ok\",\"exit\":\"proxy\"}");
        assertEquals(String.valueOf(check), true, ((Map) check.get("route")).get("blocked"));
        assertEquals("A routing rule blocks this address.", check.get("advice"));
    }

    @Test
    public void withoutVpn() throws Exception {
        String link = "{\"link\":\"" + base + "/ok\"}";
        assertEquals("not connected", ((Map) call("ccConnectionTestOnce", link)).get("error"));
        assertEquals(Boolean.FALSE, call("ccStartConnectionTest", link));
        assertEquals("not connected", ((Map) call("ccStunTest", "{\"server\":\"127.0.0.1:1\"}")).get("error"));
        assertEquals("not connected", ((Map) call("ccNetworkQualityTest", "{}")).get("error"));
        // Stopping needs no running test.
        assertEquals(Boolean.TRUE, call("ccStopStunTest", ""));
        assertEquals(Boolean.TRUE, call("ccStopNetworkQualityTest", ""));
        assertEquals(Boolean.TRUE, call("ccStopConnectionTest", ""));
    }
}
