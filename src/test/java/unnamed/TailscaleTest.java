/*
 * The Tailscale calls of the :bg process through BgControlProvider.call, with the VPN started from
 * a saved config that declares a Tailscale endpoint: the status stream over the event pipe and the
 * one-shot status, ping, login and logout, the exit node and turning the endpoint off and on. The
 * core stand-in runs no tailnet, so the endpoint reports "NoState" and the calls that need a
 * running tailnet come back with the core's error, each in its own shape.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxVpnService;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class TailscaleTest {
    static final String CONFIG = "{\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}],"
            + "\"endpoints\":[{\"type\":\"tailscale\",\"tag\":\"ts\"}],"
            + "\"route\":{\"final\":\"direct\"}}";

    Application app;
    BgControlProvider provider;

    @Before
    public void setUp() {
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        app = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(BgControlProvider.class, EmptySentinel.authority(app));
    }

    @After
    public void tearDown() throws Exception {
        call("stopVPN", "");
    }

    Object call(String method, String json) throws Exception {
        return Start.onWorker(() -> Start.callProvider(provider, app, method, json));
    }

    /** Saves the config and starts the VPN as the UI does; the system's part starts the service. */
    void startVpn() throws Exception {
        Files.write(new File(app.getFilesDir(), "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        assertEquals(Boolean.TRUE, call("startVpnService", ""));
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(BoxVpnService.class, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10_000;
        while (Closeables.activeService() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("the core did not start: " + VpnHolder.state.status + " " + VpnHolder.state.error, Closeables.activeService());
    }

    /** Attaches an event pipe as the UI does and collects its frames (name, decoded payload). */
    BlockingQueue<Object[]> attachPipe() throws Exception {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Bundle extras = new Bundle();
        extras.putParcelable("pfd", pipe[1]);
        assertTrue(provider.call("uiAttached", null, extras).isEmpty());
        BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            // The host's pipe is a file: an end of data only means "nothing yet".
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0])) {
                ByteBuffer data = ByteBuffer.allocate(1 << 20);
                byte[] chunk = new byte[8192];
                while (true) {
                    int n = in.read(chunk);
                    if (n < 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    data.put(chunk, 0, n);
                    data.flip();
                    // Frame: total length, name length, name, payload (a zero byte, then the value).
                    while (data.remaining() >= 4 && data.remaining() >= 4 + data.getInt(data.position())) {
                        byte[] frame = new byte[data.getInt()];
                        data.get(frame);
                        String name = new String(frame, 1, frame[0], StandardCharsets.UTF_8);
                        int at = 1 + frame[0];
                        Object value = frame[at] == 0
                                ? BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(frame, at + 1, frame.length - at - 1)) : null;
                        frames.add(new Object[]{name, value});
                    }
                    data.compact();
                }
            } catch (Exception e) {
                // the test is over
            }
        }, "test-pipe");
        reader.setDaemon(true);
        reader.start();
        return frames;
    }

    /** The payload of the next frame of the stream name, or null after 20 s. */
    static Object awaitFrame(BlockingQueue<Object[]> frames, String name) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Object[] f = frames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && name.equals(f[0])) return f[1];
        }
        return null;
    }

    static final String TS = "{\"tag\":\"ts\"}";

    @Test
    public void statusStream() throws Exception {
        startVpn();
        BlockingQueue<Object[]> frames = attachPipe();
        assertEquals(Boolean.TRUE, call("streamListen", "{\"stream\":\"lxbox/cc/tailscale\"}"));
        assertEquals(Boolean.TRUE, call("ccStartTailscaleStatus", ""));
        List endpoints = (List) awaitFrame(frames, "lxbox/cc/tailscale");
        assertNotNull(endpoints);
        Map ts = (Map) endpoints.get(0);
        assertEquals("ts", ts.get("tag"));
        assertEquals("NoState", ts.get("backend_state"));
        // The one-shot status: one endpoint by tag, all for an empty tag, null for an unknown one.
        assertEquals(ts, call("ccGetTailscaleStatus", TS));
        assertEquals(endpoints, call("ccGetTailscaleStatus", "{\"tag\":\"\"}"));
        assertNull(call("ccGetTailscaleStatus", "{\"tag\":\"nope\"}"));
        assertEquals(Boolean.TRUE, call("ccStopTailscaleStatus", ""));
    }

    @Test
    public void pingLoginLogoutAndExitNode() throws Exception {
        startVpn();
        BlockingQueue<Object[]> frames = attachPipe();
        assertEquals(Boolean.TRUE, call("streamListen", "{\"stream\":\"lxbox/cc/tailscale_ping\"}"));
        // The ping's outcome comes over the stream; no tailnet runs, so it is the core's error.
        assertEquals(Boolean.TRUE, call("ccStartTailscalePing", "{\"tag\":\"ts\",\"peer_ip\":\"100.64.0.2\"}"));
        Map ping = (Map) awaitFrame(frames, "lxbox/cc/tailscale_ping");
        assertEquals("tailscale endpoint ts is not running", ping.get("error"));
        assertEquals(Boolean.TRUE, call("ccStopTailscalePing", ""));
        // Login fails with an error bundle, logout and exit node with an error text.
        assertEquals("error ec=error em=tailscale endpoint ts is not running",
                call("ccTailscaleLogin", "{\"tag\":\"ts\",\"auth_key\":\"k\"}"));
        assertEquals("error ec=error em=tailscale endpoint not found: nope",
                call("ccTailscaleLogin", "{\"tag\":\"nope\",\"auth_key\":\"k\"}"));
        assertEquals("tailscale endpoint ts is not logged in", call("ccTailscaleLogout", TS));
        assertEquals("tailscale endpoint ts is not running",
                call("ccSetTailscaleExitNode", "{\"tag\":\"ts\",\"stable_id\":\"n1\"}"));
    }

    @Test
    public void endpoints() throws Exception {
        startVpn();
        assertEquals("disabled", call("ccSetEndpointEnabled", "{\"tag\":\"ts\",\"enabled\":false}"));
        // "enabled" defaults to true.
        assertEquals("enabled", call("ccSetEndpointEnabled", TS));
        assertEquals("error ec=error em=endpoint not found: direct",
                call("ccSetEndpointEnabled", "{\"tag\":\"direct\",\"enabled\":false}"));
    }

    @Test
    public void withoutVpn() throws Exception {
        assertEquals(Boolean.FALSE, call("ccStartTailscaleStatus", ""));
        assertNull(call("ccGetTailscaleStatus", TS));
        assertEquals(Boolean.FALSE, call("ccStartTailscalePing", "{\"tag\":\"ts\",\"peer_ip\":\"100.64.0.2\"}"));
        assertEquals("error ec=error em=no command client", call("ccTailscaleLogin", TS));
        assertEquals("no command client", call("ccTailscaleLogout", TS));
        assertEquals("no command client", call("ccSetTailscaleExitNode", TS));
        assertEquals("error ec=error em=no command client", call("ccSetEndpointEnabled", TS));
        // Stopping needs no running stream.
        assertEquals(Boolean.TRUE, call("ccStopTailscaleStatus", ""));
        assertEquals(Boolean.TRUE, call("ccStopTailscalePing", ""));
    }
}
