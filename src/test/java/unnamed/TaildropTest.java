/*
 * The Taildrop job against the core stand-in, whose Tailscale endpoints "ts" and its peer "ts2"
 * keep their received files in the "files" folder of their state_directory (mapped for the app
 * in taildrop_dirs.json, as the UI writes it): the inbox stream reaches the UI over the event pipe
 * and each new file is autosaved or announced in a notification; the snapshot hashes the local
 * copies; mark read, delete and cancel reach the core and show in the inbox and the status; sends
 * hand the bytes or Uris to the core, which writes them into the peer's inbox; save copies a
 * received file into Downloads; service files are built as the stored registry says; the clip and
 * share screens list the peers and send to them; each call answers its own shape with the VPN off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.R;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.TaildropClipActivity;
import com.zallabex.lxbox.vpn.TaildropShareActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class TaildropTest {
    final Application app = BgTestHost.heldBgApp();
    BgControlProvider provider;
    /** Where the core keeps the received files of "ts" and of "ts2". */
    File received, received2;

    @Before
    public void setUp() throws Exception {
        File state = new File(app.getFilesDir(), "ts-state");
        received = new File(state, "files");
        received.mkdirs();
        received2 = new File(app.getFilesDir(), "ts2-state/files");
        String config = "{\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}],"
                + "\"endpoints\":[{\"type\":\"tailscale\",\"tag\":\"ts\",\"auth_key\":\"k\",\"hostname\":\"phone\",\"state_directory\":\"" + state + "\"},"
                + "{\"type\":\"tailscale\",\"tag\":\"ts2\",\"auth_key\":\"k\",\"hostname\":\"laptop\",\"state_directory\":\"" + received2.getParent() + "\"}]}";
        BgTestHost.writeConfig(app, config);
        Files.write(new File(app.getFilesDir(), "taildrop_dirs.json").toPath(),
                ("{\"ts\":\"" + received + "\"}").getBytes(StandardCharsets.UTF_8));
        TaildropDirs.cachedJson = null;
        provider = BgTestHost.provider(app);
        call("setHasTun", "{\"enabled\":false}");
    }

    @After
    public void tearDown() throws Exception {
        // The VPN's state is static: the next test starts from a stopped VPN.
        host(() -> Start.callProvider(provider, app, "stopVPN", ""));
        pump(() -> VpnHolder.state.status == TunnelStatus.Stopped);
    }

    Object call(String method, String json) throws Exception {
        return BgTestHost.call(method, json);
    }

    /** A named call whose arguments hold bytes, which JSON cannot carry. */
    Object call(String method, Map args) throws Exception {
        return host(() -> {
            ByteBuffer buffer = BufferEncoder.INSTANCE.encode(args);
            byte[] bytes = new byte[buffer.position()];
            buffer.flip();
            buffer.get(bytes);
            Bundle extras = new Bundle();
            EmptySentinel.putBytes(app, extras, "a", "af", bytes);
            Bundle reply = provider.call(method, null, extras);
            return BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(EmptySentinel.readBytes(app, reply, "r", "rf", true)));
        });
    }

    /** Work on a worker while the main looper turns and the VPN service starts when asked. */
    Object host(Callable<Object> work) throws Exception {
        return BgTestHost.host(app, 10, work);
    }

    void pump(BooleanSupplier until) throws Exception {
        host(() -> {
            while (!until.getAsBoolean()) Thread.sleep(5);
            return null;
        });
    }

    void startVpn() throws Exception {
        host(() -> Start.callProvider(provider, app, "startVpnService", ""));
        pump(() -> VpnHolder.state.status == TunnelStatus.Started);
    }

    File receive(String name, String text) throws Exception {
        File f = new File(received, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** What the app writes into the n-th new file of the Downloads collection. */
    java.io.ByteArrayOutputStream download(int n) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Robolectric's resolver numbers inserted rows from 1 and hands out registered streams.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + n), out);
        return out;
    }

    Notification notification(String name) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TaildropStore.notificationId("ts", name));
    }

    Map inboxEvent(BlockingQueue<Object[]> frames) throws Exception {
        Object[][] found = new Object[1][];
        pump(() -> {
            Object[] f;
            while ((f = frames.poll()) != null) {
                if ("lxbox/cc/taildrop_inbox".equals(f[0])) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        Object value = found[0][1];
        return (Map) (value instanceof List ? ((List) value).get(0) : value);
    }

    @Test
    public void inboxStreamsToTheUiAndAnnouncesOrAutosavesNewFiles() throws Exception {
        startVpn();
        receive("hello.txt", "hello");
        BlockingQueue<Object[]> frames = BgTestHost.attachPipe(provider, new android.os.Binder());
        assertEquals(Boolean.TRUE, call("streamListen", "{\"stream\":\"lxbox/cc/taildrop_inbox\"}"));
        // With autosave turned off for "ts", a new file is announced in a notification.
        call("setTaildropTags", "{\"commands_off\":[],\"autosave_off\":[\"ts\"]}");
        assertEquals(Boolean.TRUE, call("ccStartTaildropInbox", "{\"tag\":\"ts\"}"));
        Map inbox = inboxEvent(frames);
        assertEquals("ts", inbox.get("tag"));
        Map file = (Map) ((List) inbox.get("files")).get(0);
        assertEquals("hello.txt", file.get("name"));
        assertEquals(5L, ((Number) file.get("size")).longValue());
        pump(() -> notification("hello.txt") != null);
        assertEquals("Received hello.txt", notification("hello.txt").extras.getString(Notification.EXTRA_TITLE));
        // Dismissing it removes the notification.
        assertEquals(Boolean.TRUE, call("taildropDismissReceived", "{\"tag\":\"ts\",\"name\":\"hello.txt\"}"));
        assertNull(notification("hello.txt"));

        // Turning autosave back on saves what came meanwhile into Downloads; the next new file
        // is saved too and not announced.
        java.io.ByteArrayOutputStream hello = download(1);
        call("setTaildropTags", "{\"commands_off\":[],\"autosave_off\":[]}");
        assertEquals("hello", hello.toString());
        receive("photo.jpg", "jpeg");
        java.io.ByteArrayOutputStream download = download(2);
        assertEquals(Boolean.TRUE, call("ccStartTaildropInbox", "{\"tag\":\"ts\"}"));
        inboxEvent(frames);
        pump(() -> NativeCacheStore.instance.getPrefs(app).getStringSet("taildrop_autosaved", new java.util.HashSet<>()).contains("ts/photo.jpg"));
        assertEquals("jpeg", download.toString());
        assertNull(notification("photo.jpg"));
        // An endpoint that does not exist streams its error.
        assertEquals(Boolean.TRUE, call("ccStartTaildropInbox", "{\"tag\":\"nope\"}"));
        assertEquals("tailscale endpoint not found: nope", inboxEvent(frames).get("error"));
    }

    @Test
    public void snapshotMarkReadDeleteAndCancelReachTheCore() throws Exception {
        assertNull(call("ccTaildropInboxSnapshot", "{\"tag\":\"ts\"}"));
        assertEquals("no command client", call("ccTaildropDelete", "{\"tag\":\"ts\",\"name\":\"a.txt\"}"));
        startVpn();
        receive("a.txt", "abc");
        Map snapshot = (Map) call("ccTaildropInboxSnapshot", "{\"tag\":\"ts\"}");
        Map file = (Map) ((List) snapshot.get("files")).get(0);
        assertEquals("a.txt", file.get("name"));
        // The local copy's SHA-256, in hex.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("abc".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), file.get("sha256"));
        // Files received since the last mark read are unread.
        assertEquals(1, ((Number) ((Map) call("ccGetTailscaleStatus", "{\"tag\":\"ts\"}")).get("unread_file_count")).intValue());
        assertNull(call("ccTaildropMarkRead", "{\"tag\":\"ts\",\"name\":\"a.txt\"}"));
        assertEquals(0, ((Number) ((Map) call("ccGetTailscaleStatus", "{\"tag\":\"ts\"}")).get("unread_file_count")).intValue());
        assertEquals("tailscale endpoint not found: nope", call("ccTaildropMarkRead", "{\"tag\":\"nope\"}"));
        assertNull(call("ccTaildropDelete", "{\"tag\":\"ts\",\"name\":\"a.txt\"}"));
        assertFalse(new File(received, "a.txt").exists());
        assertEquals("taildrop file not found: a.txt", call("ccTaildropDelete", "{\"tag\":\"ts\",\"name\":\"a.txt\"}"));
        assertEquals(0, ((List) ((Map) call("ccTaildropInboxSnapshot", "{\"tag\":\"ts\"}")).get("files")).size());
        // A .partial file is being received, until its transfer is cancelled.
        receive("b.txt.partial", "b");
        assertEquals("b.txt", ((Map) ((List) ((Map) call("ccTaildropInboxSnapshot", "{\"tag\":\"ts\"}")).get("receiving")).get(0)).get("name"));
        assertNull(call("ccTaildropCancelReceiving", "{\"tag\":\"ts\",\"name\":\"b.txt\",\"sender_id\":\"p1\"}"));
        assertFalse(new File(received, "b.txt.partial").exists());
        assertEquals("no transfer of b.txt from p1",
                call("ccTaildropCancelReceiving", "{\"tag\":\"ts\",\"name\":\"b.txt\",\"sender_id\":\"p1\"}"));
    }

    @Test
    public void sendsHandTheFilesToTheCoreAndReportItsOutcome() throws Exception {
        Map args = new HashMap();
        args.put("tag", "ts");
        args.put("peer_id", "ts2");
        args.put("peer_name", "laptop");
        args.put("name", "data.bin");
        args.put("bytes", new byte[]{1, 2, 3});
        assertEquals("vpn_off", ((Map) call("ccTaildropSendBytes", args)).get("error"));
        startVpn();
        // The core writes the file into the peer's inbox, with the sender's host name.
        Map sent = (Map) call("ccTaildropSendBytes", args);
        assertEquals("sent", sent.get("status"));
        assertEquals("data.bin", sent.get("name"));
        assertEquals(3, new File(received2, "data.bin").length());
        Map inbox = (Map) ((List) ((Map) call("ccTaildropInboxSnapshot", "{\"tag\":\"ts2\"}")).get("files")).get(0);
        assertEquals("phone", inbox.get("sender_name"));
        args.put("peer_id", "p1");
        assertEquals("peer not reachable: p1", ((Map) call("ccTaildropSendBytes", args)).get("error"));
        args.remove("bytes");
        assertEquals("bad arguments", ((Map) call("ccTaildropSendBytes", args)).get("error"));
        args.put("text", "a note");
        assertTrue(((String) ((Map) call("ccTaildropSendBytes", args)).get("name")).matches("note-.*\\.txt"));

        File shared = new File(app.getCacheDir(), "shared.txt");
        Files.write(shared.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        Map started = (Map) call("taildropSendUris", "{\"tag\":\"ts\",\"peer_id\":\"p1\",\"peer_name\":\"laptop\",\"uris\":[\""
                + Uri.fromFile(shared) + "\",\"" + Uri.fromFile(new File(app.getCacheDir(), "missing")) + "\"]}");
        assertEquals("started", started.get("status"));
        assertEquals(1, ((Number) started.get("count")).intValue());
        assertEquals("cant_read", ((Map) call("taildropSendUris", "{\"tag\":\"ts\",\"peer_id\":\"p1\",\"peer_name\":\"laptop\",\"uris\":[\""
                + Uri.fromFile(new File(app.getCacheDir(), "missing")) + "\"]}")).get("error"));
    }

    @Test
    public void saveCopiesAReceivedFileIntoDownloads() throws Exception {
        receive("report.pdf", "pdf");
        java.io.ByteArrayOutputStream download = download(1);
        Map saved = (Map) call("taildropSave", "{\"tag\":\"ts\",\"name\":\"report.pdf\"}");
        assertEquals("saved", saved.get("status"));
        assertEquals("downloads", saved.get("where"));
        assertEquals("report.pdf", saved.get("name"));
        assertEquals("pdf", download.toString());
        assertEquals("not found", ((Map) call("taildropSave", "{\"tag\":\"ts\",\"name\":\"other.pdf\"}")).get("error"));
        assertEquals("bad name", ((Map) call("taildropSave", "{\"tag\":\"ts\",\"name\":\"../report.pdf\"}")).get("error"));
        assertEquals("no directory", ((Map) call("taildropSave", "{\"tag\":\"other\",\"name\":\"report.pdf\"}")).get("error"));
    }

    @Test
    public void serviceFilesFollowTheStoredRegistry() throws Exception {
        String commands = "{\"commands\":[{\"cmd\":\"reload\"}]}";
        assertEquals("no_registry", ((Map) call("taildropBuildServiceFile", commands)).get("error"));
        File registry = new File(app.getFilesDir(), "service_registry.json");
        Files.write(registry.toPath(), "{\"format\":\"json\",\"name_prefix\":\"svc\",\"max_bytes\":200}".getBytes(StandardCharsets.UTF_8));
        Map stats = (Map) call("taildropServiceStats", "");
        assertEquals(Boolean.TRUE, stats.get("registry"));
        assertEquals(200, ((Number) stats.get("max_bytes")).intValue());
        Map built = (Map) call("taildropBuildServiceFile", commands);
        assertTrue(((String) built.get("name")).matches("svc-\\d+\\.json"));
        org.json.JSONObject file = new org.json.JSONObject(new String((byte[]) built.get("bytes"), StandardCharsets.UTF_8));
        assertEquals("reload", file.getJSONArray("commands").getJSONObject(0).getString("cmd"));
        // A file over the registry's limit, and a format this side cannot build.
        Map tooLarge = (Map) call("taildropBuildServiceFile", "{\"commands\":[\"" + new String(new char[300]).replace('\0', 'x') + "\"]}");
        assertEquals("too_large", tooLarge.get("error"));
        assertEquals(200, ((Number) tooLarge.get("max_bytes")).intValue());
        Files.write(registry.toPath(), "{\"format\":\"cbor\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("unsupported_format", ((Map) call("taildropBuildServiceFile", commands)).get("error"));
    }

    @Test
    public void shareScreenSaysWhatItCanSendWith() throws Exception {
        TaildropShareActivity empty = Robolectric.buildActivity(TaildropShareActivity.class,
                new Intent(Intent.ACTION_SEND)).setup().get();
        assertEquals(app.getString(R.string.taildrop_share_nothing), ((TextView) empty.findViewById(R.id.share_message)).getText().toString());
        // Text to share: the running endpoint that is not turned off, with its peer.
        startVpn();
        // The UI's Taildrop settings turn ts2 off.
        Files.write(new File(app.getFilesDir(), "taildrop_settings.json").toPath(), "{\"off_tags\":[\"ts2\"]}".getBytes(StandardCharsets.UTF_8));
        SettingsCache.json = null;
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello");
        TaildropShareActivity screen = Robolectric.buildActivity(TaildropShareActivity.class, send).setup().get();
        TextView message = screen.findViewById(R.id.share_message);
        pump(() -> message.getText().length() > 0);
        assertEquals("ts", message.getText().toString());
        assertEquals("laptop", ((Button) ((LinearLayout) screen.findViewById(R.id.share_peers)).getChildAt(0)).getText().toString());
    }

    @Test
    public void clipScreenReadsTheClipboardAndShowsItsPeers() throws Exception {
        assertEquals(Boolean.TRUE, ((Map) call("taildropClipState", "")).get("enabled"));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "clip text"));
        startVpn();
        ActivityController<TaildropClipActivity> controller = Robolectric.buildActivity(TaildropClipActivity.class).setup();
        controller.windowFocusChanged(true);
        TaildropClipActivity screen = controller.get();
        assertEquals("clip text", ((EditText) screen.findViewById(R.id.clip_text)).getText().toString());
        LinearLayout peers = screen.findViewById(R.id.clip_peers);
        pump(() -> peers.getChildCount() > 0);
        // A peer's button sends the clip as a note into its inbox.
        Button laptop = (Button) peers.getChildAt(0);
        assertEquals("laptop  \u00b7  ts", laptop.getText().toString());
        laptop.performClick();
        pump(() -> received2.list() != null && received2.list().length > 0);
        assertEquals("clip text", new String(Files.readAllBytes(received2.listFiles()[0].toPath()), StandardCharsets.UTF_8));
        // Turning the screen off in the package manager shows in its state.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, TaildropClipActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Map state = (Map) call("taildropClipState", "");
        assertEquals(Boolean.FALSE, state.get("enabled"));
        assertEquals(2, ((Number) state.get("state")).intValue());
    }
}
