/*
 * The Tailscale calls of the :bg process through BgControlProvider.call, with the VPN started from
 * a saved config that declares two Tailscale endpoints, "ts" with an auth key and "ts2" without: the
 * status stream over the event pipe and the one-shot status, login and logout with the peers they
 * bring and take, the exit node, a ping over the event pipe, and turning an endpoint off and on as
 * the outbounds show it. Each call answers its own shape with the VPN off.
 */
package unnamed;

import static com.zallabex.lxbox.BgTestHost.call;
import static com.zallabex.lxbox.BgTestHost.startVpn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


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
            + "\"endpoints\":[{\"type\":\"tailscale\",\"tag\":\"ts\",\"auth_key\":\"k\",\"hostname\":\"phone\"},"
            + "{\"type\":\"tailscale\",\"tag\":\"ts2\",\"hostname\":\"laptop\"}],"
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
        assertEquals("Running", ts.get("backend_state"));
        assertEquals("phone", ((Map) ts.get("self")).get("host_name"));
        assertEquals("NeedsLogin", ((Map) endpoints.get(1)).get("backend_state"));
        // The one-shot status: one endpoint by tag, all for an empty tag, null for an unknown one.
        assertEquals(ts, call("ccGetTailscaleStatus", TS));
        assertEquals(endpoints, call("ccGetTailscaleStatus", "{\"tag\":\"\"}"));
        assertNull(call("ccGetTailscaleStatus", "{\"tag\":\"nope\"}"));
        assertEquals(Boolean.TRUE, call("ccStopTailscaleStatus", ""));
    }

    static Map status(String tag) throws Exception {
        return (Map) call("ccGetTailscaleStatus", "{\"tag\":\"" + tag + "\"}");
    }

    static List peers(String tag) throws Exception {
        return (List) ((Map) ((List) status(tag).get("user_groups")).get(0)).get("peers");
    }

    @Test
    public void loginPeersExitNodePingAndLogout() throws Exception {
        startVpn(CONFIG);
        assertTrue(peers("ts").isEmpty());
        // A login needs a key; with one, ts2 runs and each node has the other as its peer.
        assertEquals("error ec=error em=tailscale endpoint ts2: auth key required",
                call("ccTailscaleLogin", "{\"tag\":\"ts2\",\"auth_key\":\"\"}"));
        assertNull(call("ccTailscaleLogin", "{\"tag\":\"ts2\",\"auth_key\":\"k2\"}"));
        Map peer = (Map) peers("ts").get(0);
        assertEquals("ts2", peer.get("stable_id"));
        assertEquals("laptop", peer.get("host_name"));
        assertEquals("ts", ((Map) peers("ts2").get(0)).get("stable_id"));
        // The exit node is one of the peers, or none.
        assertEquals("no peer nope on ts", call("ccSetTailscaleExitNode", "{\"tag\":\"ts\",\"stable_id\":\"nope\"}"));
        assertNull(call("ccSetTailscaleExitNode", "{\"tag\":\"ts\",\"stable_id\":\"ts2\"}"));
        assertEquals("ts2", ((Map) status("ts").get("exit_node")).get("stable_id"));
        assertNull(call("ccSetTailscaleExitNode", "{\"tag\":\"ts\",\"stable_id\":\"\"}"));
        assertNull(status("ts").get("exit_node"));
        // The ping's round trip comes over the stream.
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/tailscale_ping");
        assertEquals(Boolean.TRUE, call("ccStartTailscalePing", "{\"tag\":\"ts\",\"peer_ip\":\"" + ((List) peer.get("ips")).get(0) + "\"}"));
        Map ping = (Map) BgTestHost.awaitFrame(frames, "lxbox/cc/tailscale_ping");
        assertEquals("", ping.get("error"));
        assertTrue((Double) ping.get("latency_ms") > 0);
        assertEquals(Boolean.TRUE, call("ccStopTailscalePing", ""));
        // Logging out takes the node off the tailnet.
        assertNull(call("ccTailscaleLogout", "{\"tag\":\"ts2\"}"));
        assertEquals("NeedsLogin", status("ts2").get("backend_state"));
        assertTrue(peers("ts").isEmpty());
        assertEquals("tailscale endpoint ts2 is not logged in", call("ccTailscaleLogout", "{\"tag\":\"ts2\"}"));
    }

    /** The endpoint state that ccGetOutbounds reports for tag. */
    static Object endpointState(String tag) throws Exception {
        for (Object o : (List) call("ccGetOutbounds", "")) {
            if (tag.equals(((Map) o).get("tag"))) return ((Map) o).get("endpointState");
        }
        return null;
    }

    @Test
    public void endpoints() throws Exception {
        startVpn(CONFIG);
        assertEquals("up", endpointState("ts"));
        assertEquals("down", endpointState("ts2"));
        assertEquals("disabled", call("ccSetEndpointEnabled", "{\"tag\":\"ts\",\"enabled\":false}"));
        assertEquals("disabled", endpointState("ts"));
        // "enabled" defaults to true.
        assertEquals("enabled", call("ccSetEndpointEnabled", TS));
        assertEquals("up", endpointState("ts"));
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
