/*
 * Part of the stand-in for the Go core: stands in for the tailnet's control server and Taildrop. The
 * tailnet is the config's tailscale endpoints, each a node whose stable id is its tag, whose host
 * name is its "hostname" and whose Tailscale IP is 100.64.0.N (N its place among them). A node with
 * an auth_key in the config, or logged in with a key, is Running, else NeedsLogin; the peers of a
 * Running node are the other Running nodes, and one of them may be its exit node. A ping measures a
 * UDP round trip on this machine to a socket that answers for the peer. A node's Taildrop inbox is
 * the "files" folder of its state_directory: a send writes the file into the peer's inbox (as
 * <name>.partial, then under its name); a <name>.partial there is a file being received; files
 * changed after the node's last mark read are unread. Subscribers get an update after each change.
 */
package io.nekohasekai.libbox;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class Tailnet {
    /** Runs the subscribers' callbacks one after another, in the order of the changes. */
    static final ExecutorService EVENTS = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "libbox-events");
        t.setDaemon(true);
        return t;
    });

    private final Core core;
    /** The tags of the config's tailscale endpoints, in order. */
    private final List<String> nodes = new ArrayList<>();
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Map<String, String> exitNodes = new ConcurrentHashMap<>();
    private final Map<String, Long> readAt = new ConcurrentHashMap<>();
    /** The sender's {stable id, host name} of each file that a send wrote, by path. */
    private final Map<String, String[]> senders = new ConcurrentHashMap<>();
    private final List<TailscaleStatusHandler> statusHandlers = new CopyOnWriteArrayList<>();
    private final Map<TaildropInboxHandler, String> inboxHandlers = new ConcurrentHashMap<>();

    Tailnet(Core core) {
        this.core = core;
        for (String tag : core.config.outbounds.keySet()) {
            if (Boolean.TRUE.equals(core.config.isEndpoint.get(tag)) && core.config.type(tag).equals("tailscale")) {
                nodes.add(tag);
                if (!options(tag).optString("auth_key", "").isEmpty()) {
                    running.add(tag);
                }
            }
        }
    }

    private JSONObject options(String tag) {
        return core.config.outbounds.get(tag);
    }

    boolean running(String tag) {
        return running.contains(tag);
    }

    private String ip(String tag) {
        return "100.64.0." + (nodes.indexOf(tag) + 1);
    }

    /** The other Running nodes, while tag runs. */
    private List<String> peers(String tag) {
        List<String> out = new ArrayList<>();
        for (String n : nodes) {
            if (running(tag) && running(n) && !n.equals(tag)) {
                out.add(n);
            }
        }
        return out;
    }

    /** An endpoint's received files: "files" under its state_directory; null without one. */
    File inboxDir(String tag) {
        String state = options(tag).optString("state_directory", "");
        return state.isEmpty() ? null : new File(state, "files");
    }

    private File[] inboxFiles(String tag) {
        File dir = inboxDir(tag);
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    // ---- control server ----

    void login(String tag, String authKey) {
        if (authKey.isEmpty()) {
            throw new IllegalArgumentException("tailscale endpoint " + tag + ": auth key required");
        }
        running.add(tag);
        core.log(Libbox.LogLevelInfo, "tailscale[" + tag + "]: logged in");
        changed();
    }

    void logout(String tag) {
        if (!running.remove(tag)) {
            throw new IllegalStateException("tailscale endpoint " + tag + " is not logged in");
        }
        exitNodes.remove(tag);
        core.log(Libbox.LogLevelInfo, "tailscale[" + tag + "]: logged out");
        changed();
    }

    void setExitNode(String tag, String stableID) {
        if (!running(tag)) {
            throw new IllegalStateException("tailscale endpoint " + tag + " is not running");
        }
        if (stableID.isEmpty()) {
            exitNodes.remove(tag);
        } else if (peers(tag).contains(stableID)) {
            exitNodes.put(tag, stableID);
        } else {
            throw new IllegalArgumentException("no peer " + stableID + " on " + tag);
        }
        changed();
    }

    /** One ping to the peer with the Tailscale IP ip: a datagram that the peer's socket echoes. */
    TailscalePingResult ping(String tag, String ip) throws Exception {
        if (!running(tag)) {
            throw new IllegalStateException("tailscale endpoint " + tag + " is not running");
        }
        String peer = null;
        for (String p : peers(tag)) {
            if (ip(p).equals(ip)) {
                peer = p;
            }
        }
        if (peer == null) {
            throw new IllegalArgumentException("no peer with IP " + ip + " on " + tag);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket answer = new DatagramSocket(0, loopback); DatagramSocket ask = new DatagramSocket(0, loopback)) {
            answer.setSoTimeout(2000);
            ask.setSoTimeout(2000);
            Thread echo = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    answer.receive(p);
                    answer.send(p);
                } catch (Exception ignored) {
                }
            }, "libbox-tailscale-peer");
            echo.setDaemon(true);
            echo.start();
            byte[] data = ("ping " + ip).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            long t0 = System.nanoTime();
            ask.send(new DatagramPacket(data, data.length, answer.getLocalSocketAddress()));
            ask.receive(new DatagramPacket(new byte[64], 64));
            TailscalePingResult r = new TailscalePingResult();
            r.latencyMs = (System.nanoTime() - t0) / 1e6;
            // The path is always reported as direct, with a loopback port as endpoint, whereas a
            // Tailscale ping reports the peer's real endpoint and can show that it went through a
            // DERP relay.
            r.isDirect = true;
            r.endpoint = loopback.getHostAddress() + ":" + answer.getLocalPort();
            return r;
        }
    }

    // ---- status ----

    private TailscalePeer peer(String tag) {
        TailscalePeer p = new TailscalePeer();
        p.ips.add(ip(tag));
        p.stableID = tag;
        p.hostName = options(tag).optString("hostname", "");
        // Every peer is reported online here, whereas Tailscale marks a peer offline when it is
        // not connected to the control server.
        p.online = true;
        p.canReceiveFiles = inboxDir(tag) != null;
        return p;
    }

    private TailscaleEndpointStatus status(String tag) {
        TailscaleEndpointStatus st = new TailscaleEndpointStatus();
        st.endpointTag = tag;
        // A node that needs login gets no authURL here, whereas Tailscale can hand out an
        // interactive login URL in that state.
        st.backendState = running(tag) ? "Running" : "NeedsLogin";
        st.stateText = running(tag) ? "running" : "needs login";
        // Network name and MagicDNS suffix stay empty even for a running node, whereas Tailscale
        // reports the tailnet's MagicDNS suffix for a running node.
        if (running(tag)) {
            st.keyAuth = true;
            st.self = peer(tag);
            TailscaleUserGroup group = new TailscaleUserGroup();
            for (String n : peers(tag)) {
                TailscalePeer p = peer(n);
                p.exitNode = n.equals(exitNodes.get(tag));
                group.peers.add(p);
                if (p.exitNode) {
                    st.exitNode = p;
                }
            }
            st.userGroups.add(group);
        }
        st.canShareFiles = inboxDir(tag) != null;
        long read = readAt.getOrDefault(tag, 0L);
        for (File f : inboxFiles(tag)) {
            if (f.getName().endsWith(".partial")) {
                st.receivingFileCount++;
            } else {
                st.waitingFileCount++;
                st.unreadFileCount += f.lastModified() > read ? 1 : 0;
            }
        }
        return st;
    }

    private TailscaleStatusUpdate update() {
        TailscaleStatusUpdate u = new TailscaleStatusUpdate();
        for (String n : nodes) {
            u.endpoints.add(status(n));
        }
        return u;
    }

    TaildropInbox inbox(String tag) {
        TaildropInbox inbox = new TaildropInbox();
        inbox.endpointTag = tag;
        for (File f : inboxFiles(tag)) {
            String[] from = senders.getOrDefault(f.getPath(), new String[]{"", ""});
            if (f.getName().endsWith(".partial")) {
                TaildropReceivingFile r = new TaildropReceivingFile();
                r.name = f.getName().substring(0, f.getName().length() - ".partial".length());
                r.size = r.receivedBytes = f.length();
                r.senderID = from[0];
                r.senderName = from[1];
                inbox.receiving.add(r);
            } else {
                TaildropFile file = new TaildropFile();
                file.name = f.getName();
                file.size = f.length();
                file.modifiedAt = f.lastModified();
                file.senderID = from[0];
                file.senderName = from[1];
                inbox.files.add(file);
            }
        }
        return inbox;
    }

    TailscaleStatusSubscription subscribe(TailscaleStatusHandler handler) {
        statusHandlers.add(handler);
        EVENTS.execute(() -> notify(handler));
        return new TailscaleStatusSubscription(() -> statusHandlers.remove(handler));
    }

    TaildropInboxSubscription subscribeInbox(String tag, TaildropInboxHandler handler) {
        inboxHandlers.put(handler, tag);
        EVENTS.execute(() -> notify(handler));
        return new TaildropInboxSubscription(() -> inboxHandlers.remove(handler));
    }

    private void notify(TailscaleStatusHandler h) {
        try {
            if (statusHandlers.contains(h)) {
                h.onStatusUpdate(update());
            }
        } catch (Throwable ignored) {
        }
    }

    private void notify(TaildropInboxHandler h) {
        try {
            String tag = inboxHandlers.get(h);
            if (tag != null) {
                h.onInboxUpdate(inbox(tag));
            }
        } catch (Throwable ignored) {
        }
    }

    /** Sends every subscriber the state after a change. */
    void changed() {
        core.groupsVersion.incrementAndGet();
        for (TailscaleStatusHandler h : statusHandlers) {
            EVENTS.execute(() -> notify(h));
        }
        for (TaildropInboxHandler h : inboxHandlers.keySet()) {
            EVENTS.execute(() -> notify(h));
        }
    }

    // ---- Taildrop ----

    void send(String tag, String peerID, String path, String name, TaildropSendHandler handler) {
        File from = new File(path);
        File dir = peers(tag).contains(peerID) ? inboxDir(peerID) : null;
        if (!from.isFile()) {
            handler.onError("file not found: " + name);
            return;
        }
        if (dir == null) {
            handler.onError("peer not reachable: " + peerID);
            return;
        }
        String base = new File(name).getName();
        File partial = new File(dir, base + ".partial");
        File done = new File(dir, base);
        String[] sender = {tag, options(tag).optString("hostname", "")};
        senders.put(partial.getPath(), sender);
        long sent = 0;
        try {
            dir.mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(partial)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    handler.onProgress(0, sent);
                }
            }
            Files.move(partial.toPath(), done.toPath(), StandardCopyOption.REPLACE_EXISTING);
            senders.put(done.getPath(), sender);
        } catch (Exception e) {
            partial.delete();
            handler.onError(e.getMessage());
            return;
        } finally {
            senders.remove(partial.getPath());
        }
        core.log(Libbox.LogLevelInfo, "taildrop[" + tag + "]: sent " + base + " to " + peerID);
        changed();
        handler.onFileCompleted(0, sent);
        handler.onFinish("");
    }

    void cancelReceiving(String tag, String name, String from) {
        File dir = inboxDir(tag);
        File partial = dir == null ? null : new File(dir, name + ".partial");
        if (partial == null || name.contains("/") || !partial.isFile() || !partial.delete()) {
            throw new IllegalArgumentException("no transfer of " + name + " from " + from);
        }
        changed();
    }

    void markRead(String tag) {
        readAt.put(tag, System.currentTimeMillis());
        changed();
    }
}
