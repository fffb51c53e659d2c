/*
 * Part of the stand-in for the Go core: a STUN test on its own thread, over a real UDP socket to
 * the server given ("host", "host:port" or "stun:host:port"; port 3478 by default). A binding
 * request finds the external address and the latency. When the server names a second address
 * (OTHER-ADDRESS or CHANGED-ADDRESS), the RFC 5780 tests find the NAT's mapping and filtering
 * behaviour; otherwise the NAT type is reported as not supported. Stages and progress are reported
 * as they happen, then the STUNTestStagesResult (its Error set when the test failed). UDP leaves
 * directly; a route to another outbound is refused.
 */
package io.nekohasekai.libbox;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

final class StunTestWorker {
    static final int MAGIC = 0x2112A442;
    static final int ATTEMPTS = 3;
    static final int WAIT_MS = 1000;

    private final Core core;
    private final String server;
    private final String outboundTag;
    private final STUNTestStagesHandler handler;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;
    private final long t0 = System.nanoTime();
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    private StunTestWorker(Core core, String server, String outboundTag, STUNTestStagesHandler handler) {
        this.core = core;
        this.server = server;
        this.outboundTag = outboundTag == null ? "" : outboundTag;
        this.handler = handler;
    }

    static STUNTestSession start(Core core, String server, String outboundTag, STUNTestStagesHandler handler) {
        StunTestWorker run = new StunTestWorker(core, server, outboundTag, handler);
        Thread t = new Thread(run::run, "libbox-stun-test");
        t.setDaemon(true);
        t.start();
        return new STUNTestSession(() -> {
            run.cancelled = true;
            DatagramSocket s = run.socket;
            if (s != null) {
                s.close();
            }
            t.interrupt();
        });
    }

    /** The answer to one binding request: where the server saw us, and its second address. */
    static final class Answer {
        InetSocketAddress mapped;
        InetSocketAddress other;
        long rttMs;
    }

    private long now() {
        return (System.nanoTime() - t0) / 1_000_000;
    }

    private ConnectionTestStage begin(int parent, String kind, String subject) {
        ConnectionTestStage s = new ConnectionTestStage();
        s.id = nextId++;
        s.parent = parent;
        s.kind = kind;
        s.subject = subject;
        s.startMs = now();
        s.result = Libbox.StageResultRunning;
        return s;
    }

    private void end(ConnectionTestStage s, int result, String error, String... attrs) {
        s.durationMs = now() - s.startMs;
        s.result = result;
        s.errorMessage = error == null ? "" : error;
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            ConnectionTestAttr a = new ConnectionTestAttr();
            a.key = attrs[i];
            a.value = attrs[i + 1];
            s.attrs.add(a);
        }
        if (!cancelled) {
            try {
                handler.onStage(s);
            } catch (Throwable ignored) {
            }
        }
    }

    private void progress(int phase, Answer a, int mapping) {
        if (cancelled) {
            return;
        }
        STUNTestProgress p = new STUNTestProgress();
        p.phase = phase;
        p.externalAddr = a == null ? "" : format(a.mapped);
        p.latencyMs = a == null ? 0 : (int) a.rttMs;
        p.natMapping = mapping;
        try {
            handler.onProgress(p);
        } catch (Throwable ignored) {
        }
    }

    static String format(InetSocketAddress a) {
        if (a == null) {
            return "";
        }
        String h = a.getAddress().getHostAddress();
        return (h.contains(":") ? "[" + h + "]" : h) + ":" + a.getPort();
    }

    private void run() {
        String hostPort = server == null ? "" : server.trim();
        if (hostPort.startsWith("stun:")) {
            hostPort = hostPort.substring(5);
        }
        String host = hostPort;
        int port = 3478;
        int colon = hostPort.lastIndexOf(':');
        if (colon > 0 && hostPort.indexOf(':') == colon) {
            host = hostPort.substring(0, colon);
            try {
                port = Integer.parseInt(hostPort.substring(colon + 1));
            } catch (NumberFormatException e) {
                fail("invalid STUN server: " + server);
                return;
            }
        }
        if (host.isEmpty()) {
            fail("missing STUN server");
            return;
        }
        // UDP to the server goes out through the named outbound, or as the route rules say.
        String outbound = outboundTag;
        if (outbound.isEmpty()) {
            Core.Route r = core.route(host, port, "udp", "", "");
            if (r.action.startsWith("reject")) {
                fail("STUN to " + host + " rejected by route rule " + r.rule);
                return;
            }
            outbound = r.outbound;
        }
        String leaf = core.leaf(outbound);
        try {
            // Unlike the core it imitates, whose own message here says it supports STUN over
            // proxied outbounds, this stub refuses any leaf outbound that needs a Java proxy. The
            // refusal goes to onError before a socket is opened, so the handler gets no stage and
            // no STUNTestStagesResult.
            if (core.proxyFor(leaf) != Proxy.NO_PROXY) {
                fail("STUN over outbound/" + core.config.type(leaf) + "[" + leaf + "] is not supported by the stand-in core");
                return;
            }
        } catch (RuntimeException e) {
            fail(e.getMessage());
            return;
        }
        STUNTestStagesResult result = new STUNTestStagesResult();
        result.setRouted(!outboundTag.isEmpty());
        Connection conn = null;
        long up = 0;
        long down = 0;
        ConnectionTestStage stage = begin(0, "lookup", host);
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            InetAddress addr = core.lookup(host)[0];
            end(stage, Libbox.StageResultOK, null, "address", addr.getHostAddress());
            InetSocketAddress primary = new InetSocketAddress(addr, port);
            conn = core.open(format(primary), host, "udp", leaf, "", -1);
            conn.socket = s;

            stage = begin(0, "stun_binding", format(primary));
            Answer first = request(s, primary, 0);
            up += 20L * ATTEMPTS;
            if (first == null) {
                throw new SocketTimeoutException("no STUN answer from " + format(primary));
            }
            down += 32;
            end(stage, Libbox.StageResultOK, null, "mapped", format(first.mapped), "rtt_ms", Long.toString(first.rttMs));
            result.setExternalAddr(format(first.mapped));
            result.setLatencyMs((int) first.rttMs);
            progress(Libbox.STUNPhaseBinding, first, Libbox.NATUnknown);
            if (first.other == null) {
                result.setNATTypeSupported(false);
            } else {
                stage = begin(0, "stun_mapping", format(first.other));
                int mapping;
                Answer second = request(s, new InetSocketAddress(first.other.getAddress(), port), 0);
                if (second == null) {
                    mapping = Libbox.NATUnknown;
                } else if (second.mapped.equals(first.mapped)) {
                    mapping = Libbox.NATEndpointIndependent;
                } else {
                    Answer third = request(s, first.other, 0);
                    mapping = third != null && third.mapped.equals(second.mapped)
                            ? Libbox.NATAddressDependent : Libbox.NATAddressAndPortDependent;
                }
                end(stage, Libbox.StageResultOK, null, "mapping", Integer.toString(mapping));
                progress(Libbox.STUNPhaseMapping, first, mapping);
                stage = begin(0, "stun_filtering", format(primary));
                int filtering;
                if (request(s, primary, 0x06) != null) {
                    filtering = Libbox.NATEndpointIndependent;
                } else if (request(s, primary, 0x02) != null) {
                    filtering = Libbox.NATAddressDependent;
                } else {
                    filtering = Libbox.NATAddressAndPortDependent;
                }
                end(stage, Libbox.StageResultOK, null, "filtering", Integer.toString(filtering));
                progress(Libbox.STUNPhaseFiltering, first, mapping);
                result.setNATMapping(mapping);
                result.setNATFiltering(filtering);
                result.setNATTypeSupported(mapping != Libbox.NATUnknown);
            }
            progress(Libbox.STUNPhaseDone, first, result.getNATMapping());
        } catch (Exception e) {
            if (cancelled) {
                return;
            }
            String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            end(stage, Libbox.StageResultFailed, msg);
            result.setError(msg);
            result.setRootCause(stage.id);
        } finally {
            socket = null;
            if (conn != null) {
                core.close(conn, up, down, -1);
            }
        }
        if (!cancelled) {
            try {
                handler.onResult(result);
            } catch (Throwable ignored) {
            }
        }
    }

    private void fail(String message) {
        if (!cancelled) {
            try {
                handler.onError(message);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Sends a binding request (with CHANGE-REQUEST flags when change is not 0) and waits for the
     * matching answer, retrying; null when none came.
     */
    private Answer request(DatagramSocket s, InetSocketAddress to, int change) throws Exception {
        byte[] id = new byte[12];
        random.nextBytes(id);
        ByteBuffer req = ByteBuffer.allocate(change != 0 ? 28 : 20);
        req.putShort((short) 0x0001).putShort((short) (change != 0 ? 8 : 0)).putInt(MAGIC).put(id);
        if (change != 0) {
            req.putShort((short) 0x0003).putShort((short) 4).putInt(change);
        }
        byte[] out = req.array();
        byte[] buf = new byte[1024];
        s.setSoTimeout(WAIT_MS);
        for (int attempt = 0; attempt < ATTEMPTS && !cancelled; attempt++) {
            long sent = System.nanoTime();
            s.send(new DatagramPacket(out, out.length, to));
            long deadline = sent + WAIT_MS * 1_000_000L;
            while (System.nanoTime() < deadline) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Answer a = parse(Arrays.copyOf(p.getData(), p.getLength()), id);
                if (a != null) {
                    a.rttMs = Math.max(1, (System.nanoTime() - sent) / 1_000_000);
                    return a;
                }
            }
        }
        return null;
    }

    /** Reads a binding success answer for the transaction id; null for anything else. */
    static Answer parse(byte[] data, byte[] id) {
        if (data.length < 20) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        int type = b.getShort() & 0xffff;
        int len = b.getShort() & 0xffff;
        int magic = b.getInt();
        byte[] tid = new byte[12];
        b.get(tid);
        if (type != 0x0101 || magic != MAGIC || !Arrays.equals(tid, id) || 20 + len > data.length) {
            return null;
        }
        Answer a = new Answer();
        InetSocketAddress plain = null;
        while (b.remaining() >= 4) {
            int at = b.getShort() & 0xffff;
            int al = b.getShort() & 0xffff;
            if (al > b.remaining()) {
                break;
            }
            byte[] v = new byte[al];
            b.get(v);
            b.position(b.position() + ((4 - al % 4) % 4));
            if (at == 0x0020) {
                a.mapped = address(v, true, id);
            } else if (at == 0x0001) {
                plain = address(v, false, id);
            } else if (at == 0x802C || at == 0x0005) {
                a.other = address(v, false, id);
            }
        }
        if (a.mapped == null) {
            a.mapped = plain;
        }
        return a.mapped == null ? null : a;
    }

    private static InetSocketAddress address(byte[] v, boolean xor, byte[] id) {
        try {
            int family = v[1];
            int port = ((v[2] & 0xff) << 8) | (v[3] & 0xff);
            byte[] ip = Arrays.copyOfRange(v, 4, family == 2 ? 20 : 8);
            if (xor) {
                port ^= MAGIC >>> 16;
                byte[] key = ByteBuffer.allocate(16).putInt(MAGIC).put(id).array();
                for (int i = 0; i < ip.length; i++) {
                    ip[i] ^= key[i];
                }
            }
            return new InetSocketAddress(InetAddress.getByAddress(ip), port);
        } catch (Exception e) {
            return null;
        }
    }
}
