/*
 * The VPN's lifecycle as the UI drives it through BgControlProvider in :bg, with the system's part
 * (creating BoxVpnService for the start intent, the user's VPN consent) played by Robolectric:
 * startVpnService runs the saved config in the core stand-in and establishes the tunnel, uptime and
 * the tunnel snapshot count from the start, reloadVPN runs the edited config, stopVPN waits for
 * Stopped; startVpnHeadless refuses without consent; forceStopVPN and stopVpnNative stop a
 * running tunnel; quitPrepare gives up the wish to keep the VPN and quitApp stops it (short of
 * ending the process); a missing config fails the start, and one that the core refuses is
 * broadcast with the core's error.
 */
package com.zallabex.lxbox.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BgLifecycle;
import unnamed.TunnelStatus;
import unnamed.NativeCacheStore;
import unnamed.VpnHolder;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ProcessShadow.class, BoxVpnServiceTest.GrantedTunnel.class})
public class BoxVpnServiceTest {
    /** The system's part of establish() once the user consented: a descriptor for the tunnel. */
    @Implements(VpnService.Builder.class)
    public static class GrantedTunnel {
        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    static final String CONFIG = "{\"outbounds\":["
            + "{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\"]},"
            + "{\"type\":\"direct\",\"tag\":\"direct\"}],\"route\":{\"final\":\"proxy\"}}";

    final Application app = BgTestHost.heldBgApp();
    final BgControlProvider provider = BgTestHost.provider(app);
    ServiceController<BoxVpnService> controller;
    int startId;

    @Before
    public void setUp() throws Exception {
        writeConfig(CONFIG);
    }

    @After
    public void tearDown() throws Exception {
        if (VpnHolder.state.status != TunnelStatus.Stopped) {
            call("stopVPN");
        }
    }

    void writeConfig(String config) throws Exception {
        BgTestHost.writeConfig(app, config);
    }

    /** A named call on a binder thread while this thread turns the main looper. */
    Object call(String method) throws Exception {
        return BgTestHost.call(method, "");
    }

    /** The system's part of a start: the service that the start intent names gets the command. */
    void deliverStart() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no start intent", intent);
        assertEquals(BoxVpnService.ACTION_START, intent.getAction());
        if (controller == null) {
            controller = Robolectric.buildService(BoxVpnService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting for " + what, BgTestHost.turnUntil(30_000, condition));
    }

    void startVpn() throws Exception {
        assertEquals(Boolean.TRUE, call("startVpnService"));
        deliverStart();
        await("Started", () -> VpnHolder.state.status == TunnelStatus.Started || VpnHolder.state.error != null);
        assertNull(VpnHolder.state.error);
    }

    static boolean hasOutbound(Object outbounds, String tag) {
        for (Object o : (List) outbounds) {
            if (tag.equals(((Map) o).get("tag"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReloadUptimeAndStop() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        startVpn();
        // The tunnel came up, so consent is recorded for later (a lost permission is told apart).
        assertTrue(BootReceiver.wasVpnGranted(app));
        assertTrue(hasOutbound(call("ccGetOutbounds"), "direct"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5000L, call("getTunnelUptimeMs"));
        Map snapshot = (Map) call("tunnelSnapshot");
        assertEquals("Started", snapshot.get("status"));
        assertEquals(5000L, snapshot.get("uptime_ms"));

        // The edited config runs in the same core on reload; the tunnel stays up.
        writeConfig(CONFIG.replace("]},", "]},{\"type\":\"direct\",\"tag\":\"direct2\"},"));
        assertEquals(Boolean.TRUE, call("reloadVPN"));
        await("reloaded config", () -> {
            try {
                return hasOutbound(call("ccGetOutbounds"), "direct2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(TunnelStatus.Started, VpnHolder.state.status);

        assertEquals(Boolean.TRUE, call("stopVPN"));
        assertEquals(TunnelStatus.Stopped, VpnHolder.state.status);
        assertEquals(0L, call("getTunnelUptimeMs"));
        assertEquals("Stopped", ((Map) call("tunnelSnapshot")).get("status"));
        assertNull(call("ccGetOutbounds"));
    }

    @Test
    public void headlessStartNeedsConsent() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETTINGS"));
        Map refused = (Map) call("startVpnHeadless");
        assertEquals(Boolean.FALSE, refused.get("started"));
        assertEquals(Boolean.TRUE, refused.get("needs_consent"));
        assertNull(shadowOf(app).getNextStartedService());
        // Without the TUN mode no tunnel is established, so no consent is needed.
        app.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("has_tun", false).commit();
        assertEquals(Boolean.TRUE, ((Map) call("startVpnHeadless")).get("started"));
        assertNotNull(shadowOf(app).getNextStartedService());

        app.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("has_tun", true).commit();
        ShadowVpnService.setPrepareResult(null);
        Map started = (Map) call("startVpnHeadless");
        assertEquals(Boolean.TRUE, started.get("started"));
        assertEquals(Boolean.FALSE, started.get("needs_consent"));
        deliverStart();
        await("Started", () -> VpnHolder.state.status == TunnelStatus.Started);
    }

    @Test
    public void forceStopAndNativeStop() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        startVpn();
        assertEquals(Boolean.TRUE, call("forceStopVPN"));
        await("Stopped", () -> VpnHolder.state.status == TunnelStatus.Stopped);

        startVpn();
        assertEquals(Boolean.TRUE, call("stopVpnNative"));
        await("Stopped", () -> VpnHolder.state.status == TunnelStatus.Stopped);
        assertNull(VpnHolder.state.error);
    }

    @Test
    public void quitGivesUpTheVpn() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        startVpn();
        NativeCacheStore.instance.getPrefs(app).edit().putBoolean("vpn_desired", true).commit();
        assertEquals(Boolean.TRUE, call("quitPrepare"));
        assertFalse(NativeCacheStore.instance.getPrefs(app).getBoolean("vpn_desired", true));

        // quitApp's last step ends the process once no stop of it is scheduled yet; with one
        // scheduled, what comes before runs alone: the tunnel stops and the stop is confirmed.
        BgLifecycle.stopScheduled = true;
        assertEquals(Boolean.TRUE, call("quitApp"));
        assertEquals(TunnelStatus.Stopped, VpnHolder.state.status);
    }

    @Test
    public void startWithoutConfigFails() throws Exception {
        new File(app.getFilesDir(), "config.json").delete();
        assertEquals(Boolean.TRUE, call("startVpnService"));
        deliverStart();
        await("the failed start", () -> VpnHolder.state.error != null);
        assertEquals(TunnelStatus.Stopped, VpnHolder.state.status);
        assertEquals("no configuration", ((Map) call("tunnelSnapshot")).get("error"));
        // A config that the core refuses: the core's own words go out as core_error.
        writeConfig("{\"outbounds\":[{\"tag\":\"x\"}]}");
        assertEquals(Boolean.TRUE, call("startVpnService"));
        deliverStart();
        await("the refused start", () -> String.valueOf(VpnHolder.state.error).contains("missing type"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getStringExtra("core_error").contains("missing type"));
    }
}
