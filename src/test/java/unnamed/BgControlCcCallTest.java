/*
 * The cc* calls as the UI makes them: encoded by BgClient, carried through BgControlProvider.call
 * into BgCommandMethods and answered from the core stand-in; a ServiceError comes back as the
 * error bundle's code and message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zallabex.lxbox.vpn.BgControlProvider;

import io.nekohasekai.libbox.CommandServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the same config and core setup as BgCommandMethodsTest, but every call goes through
 * BgControlProvider.call, as it does from the UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgControlCcCallTest {
    CommandServer server;
    BoxService service;
    BgControlProvider provider;
    Context context;

    @Before
    public void startCore() {
        context = RuntimeEnvironment.getApplication();
        server = new CommandServer();
        server.start();
        server.startOrReloadService(BgCommandMethodsTest.CONFIG);
        service = new BoxService(context);
        service.running = true;
        BoxServiceHolder.serviceHolder.service = service;
        // The provider is built after the service is registered, so its first call already finds a
        // running core.
        provider = Robolectric.buildContentProvider(BgControlProvider.class).create().get();
    }

    @After
    public void stopCore() {
        service.running = false;
        BoxServiceHolder.serviceHolder.service = null;
        server.close();
    }

    /**
     * Encodes the argument map with BgClient.encodeArgs, calls the provider and decodes the reply
     * bundle; the reply must not be null even on error.
     */
    Object call(String method, Object... kv) {
        Map args = new HashMap();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            args.put(kv[i], kv[i + 1]);
        }
        Bundle reply = provider.call(method, null, BgClient.encodeArgs(context, args));
        assertNotNull(reply);
        // An "ec" string marks an error bundle; it is rendered as "ERR code: message" from ec and
        // em so tests can compare one string.
        if (reply.getString("ec") != null) {
            return "ERR " + reply.getString("ec") + ": " + reply.getString("em");
        }
        // Otherwise the result bytes are read from the bundle's "r" or "rf" entry and decoded with
        // BufferEncoder into maps, lists and values.
        byte[] bytes = EmptySentinel.readBytes(context, reply, "r", "rf", true);
        return BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(bytes));
    }

    @Test
    public void selectionThroughTheProvider() {
        assertEquals(Boolean.TRUE, call("ccSelectOutbound", "group", "proxy", "tag", "direct2"));
        List groups = (List) call("ccGetGroups");
        assertEquals("direct2", BgCommandMethodsTest.group(groups, "proxy").get("selected"));
        // Closing all connections answers TRUE, even though the test opened none.
        assertEquals(Boolean.TRUE, call("ccCloseConnections"));
    }

    @Test
    public void errorsComeBackAsErrorBundles() {
        // A ServiceError thrown in BgCommandMethods arrives with its code "error" and its message
        // intact.
        assertEquals("ERR error: outbound not found: nowhere", call("ccGetImpairStatus", "tag", "nowhere"));
        service.running = false;
        // A not_running error has no message, so em is null and the concatenation shows "null".
        assertEquals("ERR not_running: null", call("ccClearDnsCache"));
    }
}
