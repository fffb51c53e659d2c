/*
 * OpenConnect through the :bg process's named calls, with the VPN started from a saved config that
 * declares two OpenConnect endpoints, "oc" signing in with a browser and "oc2" with a password: the
 * status subscription (ccGetOpenConnectStatus and the openconnect stream), the SSO callback
 * listener on 127.0.0.1 (ccStartOpenConnectCallback: a browser's callback is handed to the core,
 * which connects, and the outcome published), the auth form (wrong values give the next challenge,
 * the right ones connect) and cancelling a challenge; and OpenConnectManager's challenge rules: a
 * sign-in notification per new challenge, cancelled when the challenge goes, which also ends its
 * SSO listener.
 */
package unnamed;

import static com.zallabex.lxbox.BgTestHost.call;
import static com.zallabex.lxbox.BgTestHost.startVpn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.vpn.BgControlProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class OpenConnectManagerTest {
    static final String CONFIG = "{\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}],"
            + "\"endpoints\":[{\"type\":\"openconnect\",\"tag\":\"oc\",\"server\":\"vpn.example.com\"},"
            + "{\"type\":\"openconnect\",\"tag\":\"oc2\",\"server\":\"vpn2.example.com\",\"username\":\"u\",\"password\":\"p\"}],"
            + "\"route\":{\"final\":\"direct\"}}";

    final Application app = BgTestHost.bgApp();
    final BgControlProvider provider = BgTestHost.provider(app);

    @After
    public void tearDown() throws Exception {
        call("stopVPN", "");
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static int get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    static final String OC = "{\"tag\":\"oc\",\"challenge_id\":\"oc-1\"}";

    /** The endpoint as the manager's status shows it once it has the state and challenge (10 s at most). */
    static Map awaitEndpoint(String tag, String state, String challengeId) throws Exception {
        for (int i = 0; i < 1000; i++) {
            Map status = (Map) call("ccGetOpenConnectStatus", "");
            for (Object o : status == null ? Collections.emptyList() : (List) status.get("endpoints")) {
                Map endpoint = (Map) o;
                Map challenge = (Map) endpoint.get("challenge");
                if (tag.equals(endpoint.get("tag")) && state.equals(endpoint.get("state"))
                        && java.util.Objects.equals(challengeId, challenge == null ? null : challenge.get("id"))) return endpoint;
            }
            Thread.sleep(10);
        }
        fail(tag + " is not " + state + " " + challengeId);
        return null;
    }

    @Test
    public void statusAndSsoCallback() throws Exception {
        startVpn(CONFIG);
        // The status subscription started with the VPN: oc waits for a browser sign-in.
        Map oc = awaitEndpoint("oc", "auth-pending", "oc-1");
        assertEquals("https://vpn.example.com/", ((Map) ((Map) oc.get("challenge")).get("browser")).get("url"));
        assertNull(((Map) call("ccGetOpenConnectStatus", "")).get("callback"));
        BlockingQueue<Object[]> frames = BgTestHost.listen("lxbox/cc/openconnect");
        int port = freePort();
        String base = "http://127.0.0.1:" + port;
        assertNull(call("ccStartOpenConnectCallback",
                "{\"tag\":\"oc\",\"challenge_id\":\"oc-1\",\"port\":" + port + ",\"prefixes\":[\"" + base + "/cb\"]}"));
        assertEquals("listening", callbackState(frames));
        // Only a URL under the prefixes is the callback; it goes to the core as the challenge's
        // answer, which connects the endpoint.
        assertEquals(404, get(base + "/other"));
        assertEquals(200, get(base + "/cb?token=1"));
        assertEquals("received", callbackState(frames));
        assertEquals("submitted", callbackState(frames));
        assertEquals("vpn.example.com", ((Map) awaitEndpoint("oc", "connected", null).get("tunnel")).get("server"));
        // The listener closed after the callback; stopping clears the published record.
        try {
            get(base + "/cb");
            fail("the listener still answers");
        } catch (IOException expected) {
        }
        assertEquals(Boolean.TRUE, call("ccStopOpenConnectCallback", ""));
        assertNull(((Map) call("ccGetOpenConnectStatus", "")).get("callback"));
    }

    @Test
    public void formAndCancel() throws Exception {
        startVpn(CONFIG);
        List form = (List) ((Map) awaitEndpoint("oc2", "auth-pending", "oc2-1").get("challenge")).get("form");
        assertEquals("password", ((Map) form.get(1)).get("submission_key"));
        // Wrong values (entries without a key are left out) give the next challenge with an error.
        assertNull(call("ccSubmitOpenConnectForm",
                "{\"tag\":\"oc2\",\"challenge_id\":\"oc2-1\",\"values\":[{\"key\":\"username\",\"value\":\"u\"},{\"value\":\"p\"},5]}"));
        Map next = (Map) awaitEndpoint("oc2", "auth-pending", "oc2-2").get("challenge");
        assertEquals("wrong username or password", next.get("error"));
        String right = "{\"tag\":\"oc2\",\"challenge_id\":\"oc2-2\",\"values\":[{\"key\":\"username\",\"value\":\"u\"},{\"key\":\"password\",\"value\":\"p\"}]}";
        assertNull(call("ccSubmitOpenConnectForm", right));
        assertEquals("vpn2.example.com", ((Map) awaitEndpoint("oc2", "connected", null).get("tunnel")).get("server"));
        assertEquals("no pending challenge oc2-2 on oc2", call("ccSubmitOpenConnectForm", right));
        // A cancel leaves the endpoint disconnected, with no challenge.
        assertNull(call("ccCancelOpenConnectChallenge", OC));
        awaitEndpoint("oc", "disconnected", null);
        assertEquals("no pending challenge oc-1 on oc", call("ccCancelOpenConnectChallenge", OC));
        assertEquals("error ec=BG_BAD_ARGS em=missing argument: challenge_id",
                call("ccCancelOpenConnectChallenge", "{\"tag\":\"oc\"}"));
    }

    @Test
    public void withoutVpn() throws Exception {
        assertNull(call("ccGetOpenConnectStatus", ""));
        assertEquals("no command client", call("ccStartOpenConnectCallback", OC));
        assertEquals("no command client", call("ccSubmitOpenConnectForm", OC));
        assertEquals("no command client", call("ccCancelOpenConnectChallenge", OC));
        assertEquals(Boolean.TRUE, call("ccStopOpenConnectCallback", ""));
    }

    static Map<String, Object> endpoint(String tag, String challengeId) {
        Map<String, Object> m = new HashMap<>();
        m.put("tag", tag);
        if (challengeId != null) m.put("challenge", Collections.singletonMap("id", challengeId));
        return m;
    }

    @Test
    public void challenges() throws Exception {
        OpenConnectManager manager = new OpenConnectManager();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        int ocId = 1000 + ("oc".hashCode() & 0x7fff);
        int otherId = 1000 + ("other".hashCode() & 0x7fff);
        OpenConnectManager.syncChallenges(manager, new ArrayList<>(Arrays.asList(endpoint("oc", "1"), endpoint("other", "7"), endpoint("", "9"))));
        assertNotNull(notifications.getNotification(ocId));
        assertNotNull(notifications.getNotification(otherId));
        assertEquals(2, manager.challengeIds.size());
        int port = freePort();
        assertNull(manager.startSsoListener("oc", "1", port, Collections.emptyList()));
        // The same challenge again keeps the listener.
        assertNull(manager.startSsoListener("oc", "1", port, Collections.emptyList()));
        // oc's challenge changes and other's goes: other's notice is cancelled, and the listener
        // of oc's old challenge stops.
        OpenConnectManager.syncChallenges(manager, new ArrayList<>(Arrays.asList(endpoint("oc", "2"), endpoint("other", null))));
        assertEquals("2", manager.challengeIds.get("oc"));
        assertFalse(manager.challengeIds.containsKey("other"));
        assertNotNull(notifications.getNotification(ocId));
        assertNull(notifications.getNotification(otherId));
        assertNull(manager.ssoSessionRef.get());
        assertNull(manager.buildState().get("callback"));
        // Stopping the subscription cancels every sign-in notice.
        manager.stopStatusSubscription();
        assertNull(notifications.getNotification(ocId));
        assertTrue(manager.challengeIds.isEmpty());
    }

    /** The states of the callback record in the openconnect frames, one a call, in order. */
    final java.util.ArrayDeque<String> states = new java.util.ArrayDeque<>();

    String callbackState(BlockingQueue<Object[]> frames) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (states.isEmpty() && System.currentTimeMillis() < deadline) {
            Object payload = BgTestHost.awaitFrame(frames, "lxbox/cc/openconnect");
            // A batch of states, oldest first.
            for (Object state : payload instanceof List ? (List) payload : Collections.singletonList(payload)) {
                Map callback = (Map) ((Map) state).get("callback");
                // States without a callback record (the endpoints' own updates) are not counted.
                if (callback != null) states.add((String) callback.get("state"));
            }
        }
        return states.poll();
    }
}
