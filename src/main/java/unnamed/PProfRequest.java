/*
 * One request to the core's profiling server: fetches /debug/pprof/ + pathAndQuery from the
 * server on this device's loopback address and the given port, with timeoutMs for connecting and
 * reading, and returns the body. A status other than 200 fails with the status and body text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class PProfRequest {
    public final String pathAndQuery;
    public final int timeoutMs;

    public PProfRequest(String pathAndQuery, int timeoutMs) {
        this.pathAndQuery = pathAndQuery;
        this.timeoutMs = timeoutMs;
    }

    public Object invoke(int port) {
        try {
            // A leading slash is removed, so "/heap" and "heap" both end up at /debug/pprof/heap
            // instead of producing a double slash.
            String path = pathAndQuery.startsWith("/") ? pathAndQuery.substring(1) : pathAndQuery;
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            if (host.indexOf(':') >= 0) {
                host = "[" + host + "]";
            }
            URL url = new URL("http://" + host + ":" + port + "/debug/pprof/" + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // One timeoutMs bounds both the connect and each read; HttpURLConnection treats 0
                // as no timeout.
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int status = connection.getResponseCode();
                // For statuses of 400 and up getInputStream throws, so the error stream is read
                // instead; it can be null, which gives an empty body.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] body = in == null ? new byte[0] : readAll(in);
                // Any status but 200, including other 2xx and 3xx codes, becomes an IOException
                // that carries the trimmed body text.
                if (status != 200) {
                    throw new IOException("pprof HTTP " + status + ": " + new String(body, StandardCharsets.UTF_8).trim());
                }
                return body;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Every IOException here, from building the URL, connecting, reading or the status
            // check, leaves as an unchecked IllegalStateException with the cause kept.
            throw new IllegalStateException("pprof fetch failed: " + e.getMessage(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops when read returns -1 at end of stream; the try-with-resources then
            // closes the stream.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
