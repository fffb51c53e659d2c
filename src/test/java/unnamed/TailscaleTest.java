/*
 * The Tailscale calls of the :bg process through BgControlProvider.call, with the VPN started from
 * a saved config that declares a Tailscale endpoint: the status stream over the event pipe and the
 * one-shot status, ping, login and logout, the exit node and turning the endpoint off and on. The
 * core stand-in runs no tailnet, so the endpoint reports "NoState" and the calls that need a
 * running tailnet come back with the core's error, each in its own shape.
 */
package unnamed;

import static com.zallabex.lxbox.BgTestHost.call;
import static com.zallabex.lxbox.BgTestHost.startVpn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.vpn.BgControlProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class TailscaleTest {
    static final String CONFIG = "{\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}],"
            + "\"endpoints\":[{\"type\":\"tailscale\",\"tag\":\"ts\"}],"
            + "\"route\":{\"final\":\"direct\"}}";

    final BgControlProvider provider = BgTestHost.provider(BgTestHost.bgApp());

    @After
    public void tearDown() throws Exception {
        call("stopVPN", "");
    }

    static final String TS = "{\"tag\":\"ts\"}";

    @Test
    public void statusStream() throws Exception {
        startVpn(CONFIG);
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/tailscale");
        assertEquals(Boolean.TRUE, call("ccStartTailscaleStatus", ""));
        List endpoints = (List) BgTestHost.awaitFrame(frames, "lxbox/cc/tailscale");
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
        startVpn(CONFIG);
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/tailscale_ping");
        // The ping's outcome comes over the stream; no tailnet runs, so it is the core's error.
        assertEquals(Boolean.TRUE, call("ccStartTailscalePing", "{\"tag\":\"ts\",\"peer_ip\":\"100.64.0.2\"}"));
        Map ping = (Map) BgTestHost.awaitFrame(frames, "lxbox/cc/tailscale_ping");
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
        startVpn(CONFIG);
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
