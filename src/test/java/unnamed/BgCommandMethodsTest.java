/*
 * The cc* calls of BgCommandMethods against the core stand-in: groups, outbounds, selection,
 * rules, pool, impair, DNS cache and configs answer from the running service; URL tests measure a
 * server of the test; the screen, status and profiler streams reach the UI's event pipe (uiAttached
 * and streamListen); and with no running service each call answers its own "not connected" shape.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.vpn.BgControlProvider;

import io.nekohasekai.libbox.CommandServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * A plain Application is enough here: each test loads the config into a CommandServer and
 * registers a BoxService by hand instead of starting the VPN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgCommandMethodsTest {
    /**
     * The assertions rely on this shape: selector proxy over direct and direct2 (so direct is
     * selected at first), one route rule to proxy, final direct, and one DNS server tagged local.
     */
    static final String CONFIG = "{"
            + "\"dns\":{\"servers\":[{\"tag\":\"local\",\"type\":\"local\"}]},"
            + "\"outbounds\":["
            + "{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\",\"direct2\"]},"
            + "{\"type\":\"direct\",\"tag\":\"direct\"},"
            + "{\"type\":\"direct\",\"tag\":\"direct2\"}],"
            + "\"route\":{\"rules\":[{\"domain_suffix\":[\"example.com\"],\"outbound\":\"proxy\"}],\"final\":\"direct\"}"
            + "}";

    CommandServer server;
    BoxService service;

    @Before
    public void startCore() {
        // The server is started and given the config before the service is registered, so every cc
        // call in a test finds a loaded core.
        server = new CommandServer();
        server.start();
        server.startOrReloadService(CONFIG);
        service = new BoxService(RuntimeEnvironment.getApplication());
        // The cc calls check this running flag on the service in the holder; withoutRunningService
        // clears only the flag to get the not-connected answers.
        service.running = true;
        BoxServiceHolder.serviceHolder.service = service;
    }

    @After
    public void stopCore() {
        // Undoes setUp in reverse: the service goes out of the holder before the server closes, so
        // no later test sees this one's core.
        service.running = false;
        BoxServiceHolder.serviceHolder.service = null;
        server.close();
    }

    /**
     * Turns alternating key/value arguments into the call's map, e.g.
     * ("group","proxy","tag","direct2") gives {group=proxy, tag=direct2}; a trailing key without a
     * value is skipped because the loop needs i + 1 < length.
     */
    static Object call(String method, Object... kv) throws Exception {
        Map args = new HashMap();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            args.put(kv[i], kv[i + 1]);
        }
        return BgCommandMethods.handleMethod(RuntimeEnvironment.getApplication(), method, new CallArgs(args));
    }

    /**
     * A linear search by "tag" that serves for groups, outbounds and a group's items alike; it
     * gives null when no entry has the tag.
     */
    static Map group(List groups, String tag) {
        for (Object g : groups) {
            if (tag.equals(((Map) g).get("tag"))) {
                return (Map) g;
            }
        }
        return null;
    }

    @Test
    public void groupsAndSelection() throws Exception {
        Map proxy = group((List) call("ccGetGroups"), "proxy");
        assertNotNull(proxy);
        assertEquals("direct", proxy.get("selected"));
        // Selecting direct2 returns TRUE, and reading the group back shows the new selection, so
        // the change reached the core and is not only echoed.
        assertEquals(Boolean.TRUE, call("ccSelectOutbound", "group", "proxy", "tag", "direct2"));
        assertEquals("direct2", ((Map) call("ccGetGroup", "tag", "proxy")).get("selected"));
        // A member the group does not have is refused.
        assertEquals(Boolean.FALSE, call("ccSelectOutbound", "group", "proxy", "tag", "nowhere"));
    }

    @Test
    public void outboundsRulesAndPool() throws Exception {
        List outbounds = (List) call("ccGetOutbounds");
        assertNotNull(group(outbounds, "direct2"));
        List rules = (List) call("ccGetRules");
        assertEquals(1, rules.size());
        // A rule's action is rendered as text, here "route(proxy)" for the single domain_suffix
        // rule sending traffic to proxy.
        assertEquals("route(proxy)", ((Map) rules.get(0)).get("action"));
        Map pool = (Map) call("ccGetPool", "tag", "proxy");
        // Two slots for proxy, the selector with two members; a plain direct outbound has no pool,
        // so its call answers null.
        assertEquals(2, ((List) pool.get("slots")).size());
        assertNull(call("ccGetPool", "tag", "direct"));
    }

    @Test
    public void impairDnsAndEndpoints() throws Exception {
        // The impair entry goes in as a JSON string and the answer is a JSON string whose "active"
        // object holds the applied settings, here delay_ms 200, which the status call then reports
        // too.
        String set = (String) call("ccSetImpair", "tag", "direct", "entry", "{\"delay_ms\":200}");
        assertEquals(200, new JSONObject(set).getJSONObject("active").getInt("delay_ms"));
        String status = (String) call("ccGetImpairStatus", "tag", "direct");
        assertEquals(200, new JSONObject(status).getJSONObject("active").getInt("delay_ms"));
        // An unknown tag is not a null answer but a ServiceError with code "error" and the message
        // naming the tag.
        try {
            call("ccGetImpairStatus", "tag", "nowhere");
            fail();
        } catch (ServiceError e) {
            assertEquals("error", e.code);
            assertEquals("outbound not found: nowhere", e.getMessage());
        }
        assertEquals(Boolean.TRUE, call("ccClearDnsCache"));
        // The first DNS group is the config's only server tag, local.
        assertEquals("local", ((List) call("ccGetDnsGroups")).get(0));
        try {
            // The config has no endpoints, so toggling one fails with a message naming the missing
            // tag.
            call("ccSetEndpointEnabled", "tag", "wg", "enabled", false);
            fail();
        } catch (ServiceError e) {
            assertEquals("endpoint not found: wg", e.getMessage());
        }
    }

    @Test
    public void configs() throws Exception {
        // The running config comes back as exactly the string that was loaded.
        assertEquals(CONFIG, call("ccGetRunningConfig"));
        assertNotNull(call("ccGetEffectiveConfig"));
        assertEquals("direct", new JSONObject((String) call("ccGetOutboundConfig", "tag", "direct")).getString("tag"));
    }

    /** Attaches an event pipe through the provider's uiAttached, as the UI does; frames: (name, value). */
    static BlockingQueue<Object[]> attachPipe() throws Exception {
        // A new BgControlProvider is built for each pipe; the frames arrive in the returned queue.
        return BgTestHost.attachPipe(Robolectric.buildContentProvider(BgControlProvider.class).create().get(), null);
    }

    @Test
    public void screenAndStatusStreams() throws Exception {
        BlockingQueue<Object[]> frames = attachPipe();
        // Both streams are listened to before the screen client is connected, so the first frames
        // already have somewhere to go.
        assertEquals(Boolean.TRUE, call("streamListen", "stream", "lxbox/cc/groups"));
        assertEquals(Boolean.TRUE, call("streamListen", "stream", "lxbox/cc/status"));
        try {
            // On reopen the UI resyncs (status client back, screen users zeroed, screen client
            // dropped), then its screen registers as a user, which connects the screen client.
            assertEquals(Boolean.TRUE, call("ccResyncForReopen"));
            assertEquals(Boolean.TRUE, call("ccConnectScreen"));
            // The groups frame is the same list shape ccGetGroups returns, and the status frame a
            // map with counters such as uplinkTotal.
            assertNotNull(group((List) BgTestHost.awaitFrame(frames, "lxbox/cc/groups"), "proxy"));
            assertTrue(((Map) BgTestHost.awaitFrame(frames, "lxbox/cc/status")).containsKey("uplinkTotal"));
            // streamCancel detaches the sink again.
            assertEquals(Boolean.TRUE, call("streamCancel", "stream", "lxbox/cc/groups"));
            // After streamCancel the groups sink in CommandRoutes is null again.
            assertNull(CommandRoutes.groupsSink);
        } finally {
            // Runs even when an assertion fails, so the status stream is cancelled and the pipe
            // detached before the next test.
            call("streamCancel", "stream", "lxbox/cc/status");
            BgEventPipeHolder.attach(null);
        }
    }

    @Test
    public void urlTestsAndProfilerDns() throws Exception {
        // Port 0 lets the system pick a free loopback port; every request is answered 204 with no
        // body (length -1), which is enough for a URL test and a fetch.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        String link = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            Map test = (Map) call("ccUrlTestOutbound", "tag", "direct", "link", link, "timeoutMs", 5000);
            // A successful URL test has an empty error string and a positive delay in
            // milliseconds.
            assertEquals("", test.get("error"));
            assertTrue((Integer) test.get("delay") > 0);
            // The measured delay is the one the group then shows for that member.
            Map item = group((List) ((Map) call("ccGetGroup", "tag", "proxy")).get("items"), "direct");
            // The same delay appears as urlTestDelay on the direct item of the proxy group, so a
            // test's measurement feeds the group view.
            assertEquals(test.get("delay"), item.get("urlTestDelay"));
            // The profiler client streams the DNS queries of traffic, here a fetch through direct.
            BlockingQueue<Object[]> frames = attachPipe();
            // The dns stream is listened to before the profiler client connects, so the query of
            // the fetch below is not missed.
            assertEquals(Boolean.TRUE, call("streamListen", "stream", "lxbox/cc/dns"));
            assertEquals(Boolean.TRUE, call("ccConnectProfiler"));
            Map fetched = (Map) call("ccGetUrlViaOutbound", "tag", "direct", "link", link, "timeoutMs", 5000);
            assertEquals(204, ((Number) fetched.get("status")).intValue());
            Object dns = BgTestHost.awaitFrame(frames, "lxbox/cc/dns");
            // A dns frame may be a single query map or a list of them; the first query is taken in
            // both cases.
            assertEquals("127.0.0.1", ((Map) (dns instanceof List ? ((List) dns).get(0) : dns)).get("domain"));
            // An unknown connection id answers FALSE rather than throwing.
            assertEquals(Boolean.FALSE, call("ccCloseConnection", "id", "no-such-id"));
        } finally {
            // Cancels the stream, detaches the pipe and stops the HTTP server whatever the
            // outcome.
            call("streamCancel", "stream", "lxbox/cc/dns");
            BgEventPipeHolder.attach(null);
            http.stop(0);
        }
    }

    @Test
    public void withoutRunningService() throws Exception {
        // Only the flag changes; the service stays in the holder, so each call's own not-connected
        // answer is what is checked.
        service.running = false;
        // Each call keeps its own shape: null for reads, FALSE for selection, a map with error
        // "not connected" for URL tests, and a ServiceError with code not_running for cache
        // clearing.
        assertNull(call("ccGetGroups"));
        assertEquals(Boolean.FALSE, call("ccSelectOutbound", "group", "proxy", "tag", "direct2"));
        assertEquals("not connected", ((Map) call("ccUrlTestOutbound", "tag", "direct")).get("error"));
        assertNull(call("ccGetImpairStatus", "tag", "direct"));
        try {
            call("ccClearDnsCache");
            fail();
        } catch (ServiceError e) {
            assertEquals("not_running", e.code);
        }
        // A name no cc call matches returns the UNHANDLED sentinel itself, compared by identity.
        assertSame(BgCommandMethods.UNHANDLED, call("ccNoSuchCall"));
    }
}
