/*
 * Part of the stand-in for the Go core: runs one connection test on its own thread. It routes the
 * link as the core would for the given app and inbound (route stage, then one group stage per
 * group followed), dials the outbound that carries it (lookup, connect and, for https, target_tls
 * stages, over real sockets), fetches the link (http and first_byte stages) and reports each stage
 * as it starts and ends, then the ConnectionTestResult. rootCause names the stage that failed.
 */
package io.nekohasekai.libbox;

import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class ConnectionTestWorker {
    static final int TIMEOUT_MS = 10000;
    static final long SLOW_MS = 1000;

    private final Core core;
    private final ConnectionTestRequest request;
    private final ConnectionTestHandler handler;
    private volatile boolean cancelled;
    private final long t0 = System.nanoTime();
    private int nextId = 1;
    private final List<ConnectionTestFinding> findings = new ArrayList<>();

    private ConnectionTestWorker(Core core, ConnectionTestRequest request, ConnectionTestHandler handler) {
        this.core = core;
        this.request = request;
        this.handler = handler;
    }

    static ConnectionTestSession start(Core core, ConnectionTestRequest request, ConnectionTestHandler handler) {
        ConnectionTestWorker run = new ConnectionTestWorker(core, request, handler);
        Thread t = new Thread(run::run, "libbox-connection-test");
        t.setDaemon(true);
        t.start();
        return new ConnectionTestSession(() -> {
            run.cancelled = true;
            t.interrupt();
        });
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
        emit(s);
        return s;
    }

    private void end(ConnectionTestStage s, int result, String error, String... attrs) {
        s.durationMs = now() - s.startMs;
        s.result = result;
        s.errorMessage = error == null ? "" : error;
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            ConnectionTestAttr a = new ConnectionTestAttr();
            a.key = attrs[i];
            a.value = attrs[i + 1] == null ? "" : attrs[i + 1];
            s.attrs.add(a);
        }
        emit(s);
    }

    /** Sends a copy, so that the handler keeps what the stage was at that moment. */
    private void emit(ConnectionTestStage s) {
        if (cancelled) {
            return;
        }
        ConnectionTestStage c = new ConnectionTestStage();
        c.id = s.id;
        c.parent = s.parent;
        c.kind = s.kind;
        c.subject = s.subject;
        c.result = s.result;
        c.errorMessage = s.errorMessage;
        c.attrs.addAll(s.attrs);
        c.startMs = s.startMs;
        c.durationMs = s.durationMs;
        try {
            handler.onStage(c);
        } catch (Throwable ignored) {
        }
    }

    private void find(String code, String detail) {
        ConnectionTestFinding f = new ConnectionTestFinding();
        f.code = code;
        f.detail = detail;
        findings.add(f);
    }

    private static String message(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private void run() {
        URL url;
        try {
            url = new URL(request.link);
            if (url.getHost().isEmpty()) {
                throw new IllegalArgumentException("missing host");
            }
        } catch (Exception e) {
            if (!cancelled) {
                handler.onError("invalid link: " + message(e));
            }
            return;
        }
        String host = url.getHost();
        int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
        int rootCause = 0;
        int status = 0;
        byte[] body = new byte[0];
        boolean truncated = false;
        boolean headersTruncated = false;
        String contentType = "";
        List<HTTPHeader> headers = new ArrayList<>();

        ConnectionTestStage route = begin(0, "route", host);
        Core.Route r = core.route(host, port, "tcp", request.packageName, request.inbound);
        String routeRule = r.rule < 0 ? "final" : Integer.toString(r.rule);
        if (r.rule >= 0) {
            find("route_rule", "matched route rule " + r.rule);
        }
        test:
        {
            if (r.action.startsWith("reject")) {
                end(route, Libbox.StageResultFailed, "rejected by route rule " + r.rule,
                        "action", r.action, "outbound", "", "outbound_type", "block", "rule", routeRule);
                rootCause = route.id;
                break test;
            }
            end(route, Libbox.StageResultOK, null, "action", r.action, "outbound", r.outbound,
                    "outbound_type", core.config.type(r.outbound), "rule", routeRule, "inbound", request.inbound,
                    "package", request.packageName);
            String leaf = r.outbound;
            Set<String> seen = new HashSet<>();
            while (core.config.isGroup(leaf) && seen.add(leaf)) {
                ConnectionTestStage g = begin(route.id, "group", leaf);
                String sel = core.selectedOf(leaf);
                end(g, Libbox.StageResultOK, null, "selected", sel, "type", core.config.type(leaf));
                leaf = sel;
            }
            ConnectionTestStage dial = begin(route.id, "dial", leaf);
            Proxy proxy;
            try {
                proxy = core.proxyFor(leaf);
            } catch (RuntimeException e) {
                end(dial, Libbox.StageResultFailed, message(e), "outbound_type", core.config.type(leaf));
                rootCause = dial.id;
                break test;
            }
            ConnectionTestStage step = null;
            try {
                InetSocketAddress target;
                if (proxy == Proxy.NO_PROXY) {
                    step = begin(dial.id, "lookup", host);
                    InetAddress[] all = core.lookup(host);
                    StringBuilder sb = new StringBuilder();
                    for (InetAddress a : all) {
                        sb.append(sb.length() == 0 ? "" : ",").append(a.getHostAddress());
                    }
                    end(step, Libbox.StageResultOK, null, "addresses", sb.toString());
                    if (step.durationMs > SLOW_MS) {
                        find("slow_dns", host + " took " + step.durationMs + " ms to resolve");
                    }
                    if (all[0] instanceof Inet6Address) {
                        find("ipv6", host + " is reached over IPv6");
                    }
                    target = new InetSocketAddress(all[0], port);
                } else {
                    target = (InetSocketAddress) proxy.address();
                }
                step = begin(dial.id, "connect", target.getHostString() + ":" + target.getPort());
                try (Socket s = new Socket()) {
                    s.connect(target, TIMEOUT_MS);
                }
                end(step, Libbox.StageResultOK, null);
                if (step.durationMs > SLOW_MS) {
                    find("slow_connect", "connect took " + step.durationMs + " ms");
                }
                if (proxy == Proxy.NO_PROXY && url.getProtocol().equals("https")) {
                    step = begin(dial.id, "target_tls", host);
                    try (Socket raw = new Socket()) {
                        raw.connect(target, TIMEOUT_MS);
                        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(raw, host, port, true);
                        tls.setSoTimeout(TIMEOUT_MS);
                        tls.startHandshake();
                        end(step, Libbox.StageResultOK, null, "protocol", tls.getSession().getProtocol(),
                                "cipher", tls.getSession().getCipherSuite());
                        tls.close();
                    }
                }
                step = null;
                end(dial, Libbox.StageResultOK, null, "outbound_type", core.config.type(leaf));
            } catch (Exception e) {
                if (step != null) {
                    end(step, Libbox.StageResultFailed, message(e));
                    rootCause = step.id;
                } else {
                    rootCause = dial.id;
                }
                end(dial, Libbox.StageResultFailed, message(e), "outbound_type", core.config.type(leaf));
                break test;
            }
            ConnectionTestStage http = begin(0, "http", request.link);
            UrlFetch.Hop hop = null;
            long down = 0;
            try {
                hop = UrlFetch.open(core, r.outbound, url, TIMEOUT_MS, request.headers, request.packageName, request.inbound);
                hop.rule = r.rule;
                HttpURLConnection c = hop.http;
                step = begin(http.id, "first_byte", host);
                status = c.getResponseCode();
                end(step, Libbox.StageResultOK, null, "status", Integer.toString(status));
                boolean[] cut = new boolean[1];
                headers = UrlFetch.headers(c, cut);
                headersTruncated = cut[0];
                contentType = c.getContentType() == null ? "" : c.getContentType();
                try {
                    body = Core.readUpTo(status >= 400 ? c.getErrorStream() : c.getInputStream(),
                            request.maxBytes > 0 ? request.maxBytes : 64 * 1024, cut);
                    truncated = cut[0];
                } catch (java.io.IOException e) {
                    body = new byte[0];
                }
                down = body.length;
                if (status / 100 == 3) {
                    find("http_redirect", "HTTP " + status + " to " + c.getHeaderField("Location"));
                }
                if (status >= 400) {
                    find("http_error", "HTTP " + status);
                    end(http, Libbox.StageResultFailed, "HTTP " + status, "status", Integer.toString(status));
                    rootCause = http.id;
                } else {
                    end(http, Libbox.StageResultOK, null, "status", Integer.toString(status));
                }
            } catch (Exception e) {
                if (step != null && step.result == Libbox.StageResultRunning) {
                    end(step, Libbox.StageResultFailed, message(e));
                }
                end(http, Libbox.StageResultFailed, message(e));
                rootCause = step != null && step.result == Libbox.StageResultFailed ? step.id : http.id;
            } finally {
                if (hop != null) {
                    hop.http.disconnect();
                    core.close(hop.connection, hop.sent, down, hop.rule);
                }
            }
        }
        if (cancelled) {
            return;
        }
        ConnectionTestResult result = new ConnectionTestResult();
        int rn = result.refnum;
        ProxyFields.setObject(rn, "body", body);
        ProxyFields.setString(rn, "contentType", contentType);
        ProxyFields.setLong(rn, "elapsedMs", now());
        ProxyFields.setString(rn, "errorMessage", "");
        ProxyFields.setObject(rn, "findings", findings);
        ProxyFields.setObject(rn, "headers", headers);
        ProxyFields.setBool(rn, "headersTruncated", headersTruncated);
        ProxyFields.setLong(rn, "httpStatus", status);
        ProxyFields.setLong(rn, "rootCause", rootCause);
        ProxyFields.setBool(rn, "stagesTruncated", false);
        ProxyFields.setBool(rn, "truncated", truncated);
        try {
            handler.onResult(result);
        } catch (Throwable ignored) {
        }
    }
}
