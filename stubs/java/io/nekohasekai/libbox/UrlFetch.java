/*
 * Part of the stand-in for the Go core: fetches a URL through an outbound of the running config
 * over real sockets (see Core.proxyFor), following up to ten redirects and recording each hop, and
 * answers with the GetURLResult proxy whose Go-side fields it fills. The fetch is one of the
 * core's connections, routed by the named outbound, or by the route rules when none is named.
 */
package io.nekohasekai.libbox;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL with HttpURLConnection, through the Proxy that Core.proxyFor gives for the leaf of
 * the named outbound, or of the outbound chosen by the route rules when no tag is given. fetch
 * loops over hops: open registers a Core connection, a 3xx with Location becomes a redirect record
 * and a new hop, and each hop is disconnected and closed with estimated byte counts.
 */
final class UrlFetch {
    static final int MAX_HEADERS = 64;
    static final int MAX_REDIRECTS = 10;

    private UrlFetch() {
    }

    /** One request through the outbound: the open connection, where it went and the decision. */
    static final class Hop {
        HttpURLConnection http;
        String remoteAddr = "";
        String outbound = "";
        Connection connection;
        int rule = -1;
        long sent;
    }

    static Hop open(Core core, String tag, URL url, int timeoutMs, HTTPHeaders headers, String packageName, String inbound) throws Exception {
        String scheme = url.getProtocol();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IllegalArgumentException("unsupported scheme: " + scheme);
        }
        int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
        Hop hop = new Hop();
        String outbound = tag;
        if (tag == null || tag.isEmpty()) {
            Core.Route r = core.route(url.getHost(), port, "tcp", packageName, inbound);
            if (r.action.startsWith("reject")) {
                throw new IllegalStateException("connection to " + url.getHost() + " rejected by route rule " + r.rule);
            }
            outbound = r.outbound;
            hop.rule = r.rule;
        }
        String leaf = core.leaf(outbound);
        core.impair(outbound);
        Proxy proxy = core.proxyFor(leaf);
        if (proxy == Proxy.NO_PROXY) {
            InetAddress addr = core.lookup(url.getHost())[0];
            hop.remoteAddr = new InetSocketAddress(addr, port).toString().replaceFirst("^[^/]*/", "");
        } else {
            InetSocketAddress pa = (InetSocketAddress) proxy.address();
            hop.remoteAddr = pa.getHostString() + ":" + pa.getPort();
        }
        hop.outbound = outbound;
        hop.connection = core.open(url.getHost() + ":" + port, url.getHost(), "tcp", leaf, inbound == null ? "" : inbound, hop.rule);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
        hop.connection.socket = c::disconnect;
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setUseCaches(false);
        if (headers != null) {
            for (String[] h : headers.pairs) {
                c.addRequestProperty(h[0], h[1]);
                hop.sent += h[0].length() + h[1].length() + 4;
            }
        }
        hop.sent += url.toString().length() + 16;
        hop.http = c;
        return hop;
    }

    /** The response headers as HTTPHeader proxies; the flag tells whether some were left out. */
    static List<HTTPHeader> headers(HttpURLConnection c, boolean[] truncated) {
        List<HTTPHeader> out = new ArrayList<>();
        truncated[0] = false;
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            for (String v : e.getValue()) {
                if (out.size() >= MAX_HEADERS) {
                    truncated[0] = true;
                    return out;
                }
                HTTPHeader h = new HTTPHeader();
                ProxyFields.setString(h.refnum, "key", e.getKey());
                ProxyFields.setString(h.refnum, "value", v);
                out.add(h);
            }
        }
        return out;
    }

    static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", ""));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    static GetURLResult fetch(Core core, String tag, String link, int timeoutMs, int maxBytes, HTTPHeaders headers) throws Exception {
        int timeout = timeoutMs > 0 ? timeoutMs : 10000;
        int max = maxBytes > 0 ? maxBytes : 1 << 20;
        long t0 = System.nanoTime();
        URL url = new URL(link);
        List<GetURLRedirect> redirects = new ArrayList<>();
        for (int n = 0; ; n++) {
            Hop hop = open(core, tag, url, timeout, headers, "", "");
            HttpURLConnection c = hop.http;
            long down = 0;
            try {
                int status = c.getResponseCode();
                boolean[] cut = new boolean[1];
                List<HTTPHeader> hs = headers(c, cut);
                String location = c.getHeaderField("Location");
                // After ten redirects n equals MAX_REDIRECTS, so the next 3xx falls through and is
                // returned as the result instead of raising an error.
                if (status / 100 == 3 && location != null && n < MAX_REDIRECTS) {
                    GetURLRedirect r = new GetURLRedirect();
                    ProxyFields.setString(r.refnum, "link", url.toString());
                    ProxyFields.setLong(r.refnum, "status", status);
                    ProxyFields.setString(r.refnum, "location", location);
                    ProxyFields.setString(r.refnum, "remoteAddr", hop.remoteAddr);
                    ProxyFields.setObject(r.refnum, "headers", hs);
                    redirects.add(r);
                    url = new URL(url, location);
                    continue;
                }
                boolean[] truncated = new boolean[1];
                byte[] body;
                try {
                    // A status of 400 or more reads the error stream, and a failed read gives an
                    // empty body instead of failing the fetch.
                    body = Core.readUpTo(status >= 400 ? c.getErrorStream() : c.getInputStream(), max, truncated);
                } catch (java.io.IOException e) {
                    body = new byte[0];
                }
                down = body.length;
                GetURLResult res = new GetURLResult();
                int rn = res.refnum;
                ProxyFields.setLong(rn, "status", status);
                ProxyFields.setString(rn, "content", new String(body, charset(c.getContentType())));
                ProxyFields.setBool(rn, "truncated", truncated[0]);
                ProxyFields.setString(rn, "contentType", c.getContentType() == null ? "" : c.getContentType());
                ProxyFields.setString(rn, "remoteAddr", hop.remoteAddr);
                ProxyFields.setLong(rn, "elapsedMs", (System.nanoTime() - t0) / 1_000_000);
                ProxyFields.setObject(rn, "headers", hs);
                ProxyFields.setBool(rn, "headersTruncated", cut[0]);
                ProxyFields.setObject(rn, "redirects", redirects);
                return res;
            } finally {
                c.disconnect();
                core.close(hop.connection, hop.sent, down, hop.rule);
            }
        }
    }
}
