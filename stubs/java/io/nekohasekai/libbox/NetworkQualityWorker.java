/*
 * Part of the stand-in for the Go core: a network quality test on its own thread, over real
 * sockets through an outbound that the stand-in can carry (direct, socks, http). It reads the test
 * config from configURL (JSON with urls.small_https_download_url, urls.large_https_download_url and
 * urls.https_upload_url), measures the idle latency with small downloads, then the download and
 * the upload capacity with four parallel transfers while small requests measure the latency under
 * load (responsiveness = round trips per minute). Progress is reported every half second, then the
 * result; what fails is reported as an error.
 */
package io.nekohasekai.libbox;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * start runs run on a daemon thread and returns a session whose close sets cancelled and
 * interrupts that thread; after that, report and the error path stay silent. run takes the
 * outbound from core.route when no tag is given, registers one Connection with the core and closes
 * it in finally with the shared up and down byte totals. Each phase lasts half the runtime minus a
 * second, held to 2 to 10 s (20 s gives 9 s). transfer returns bits per second as bytes*8000/ms
 * plus the ms measured, which grades capacity accuracy at 2000 and 5000 ms; report hands the
 * handler a fresh copy.
 */
final class NetworkQualityWorker {
    static final int STREAMS = 4;
    static final int TIMEOUT_MS = 10000;

    private final Core core;
    private final String configURL;
    private final String outboundTag;
    private final int maxRuntimeSeconds;
    private final NetworkQualityTestHandler handler;
    private volatile boolean cancelled;
    private final long t0 = System.nanoTime();
    private Proxy proxy;
    private Connection connection;
    private final AtomicLong up = new AtomicLong();
    private final AtomicLong down = new AtomicLong();

    private NetworkQualityWorker(Core core, String configURL, String outboundTag, int maxRuntimeSeconds, NetworkQualityTestHandler handler) {
        this.core = core;
        this.configURL = configURL == null ? "" : configURL;
        this.outboundTag = outboundTag == null ? "" : outboundTag;
        this.maxRuntimeSeconds = maxRuntimeSeconds > 0 ? maxRuntimeSeconds : 20;
        this.handler = handler;
    }

    static NetworkQualityTestSession start(Core core, String configURL, String outboundTag, int maxRuntimeSeconds, NetworkQualityTestHandler handler) {
        NetworkQualityWorker w = new NetworkQualityWorker(core, configURL, outboundTag, maxRuntimeSeconds, handler);
        Thread t = new Thread(w::run, "libbox-network-quality");
        t.setDaemon(true);
        t.start();
        return new NetworkQualityTestSession(() -> {
            w.cancelled = true;
            t.interrupt();
        });
    }

    private long elapsed() {
        return (System.nanoTime() - t0) / 1_000_000;
    }

    private HttpURLConnection open(String link) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection(proxy);
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setUseCaches(false);
        return c;
    }

    /** One small download; its duration in ms. */
    private long probe(String link) throws Exception {
        long s = System.nanoTime();
        HttpURLConnection c = open(link);
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                down.addAndGet(n);
            }
        } finally {
            c.disconnect();
        }
        return Math.max(1, (System.nanoTime() - s) / 1_000_000);
    }

    private static int median(List<Long> l) {
        if (l.isEmpty()) {
            return 0;
        }
        List<Long> c = new ArrayList<>(l);
        Collections.sort(c);
        return (int) (long) c.get(c.size() / 2);
    }

    private static int accuracy(int samples) {
        return samples >= 8 ? Libbox.AccuracyHigh : samples >= 3 ? Libbox.AccuracyMedium : Libbox.AccuracyLow;
    }

    private static int rpm(List<Long> latencies) {
        int m = median(latencies);
        return m == 0 ? 0 : 60000 / m;
    }

    private void run() {
        try {
            if (configURL.isEmpty()) {
                throw new IllegalArgumentException("missing network quality config URL");
            }
            URL cfgUrl = new URL(configURL);
            String outbound = outboundTag;
            if (outbound.isEmpty()) {
                Core.Route r = core.route(cfgUrl.getHost(), cfgUrl.getPort() > 0 ? cfgUrl.getPort() : cfgUrl.getDefaultPort(), "tcp", "", "");
                if (r.action.startsWith("reject")) {
                    throw new IllegalStateException("connection to " + cfgUrl.getHost() + " rejected by route rule " + r.rule);
                }
                outbound = r.outbound;
            }
            String leaf = core.leaf(outbound);
            proxy = core.proxyFor(leaf);
            connection = core.open(cfgUrl.getHost(), cfgUrl.getHost(), "tcp", leaf, "", -1);
            HttpURLConnection c = open(configURL);
            JSONObject urls;
            try (InputStream in = c.getInputStream()) {
                byte[] data = Core.readUpTo(in, 1 << 16, new boolean[1]);
                down.addAndGet(data.length);
                urls = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("urls");
            } finally {
                c.disconnect();
            }
            String small = urls.getString("small_https_download_url");
            String large = urls.getString("large_https_download_url");
            String upload = urls.getString("https_upload_url");

            NetworkQualityProgress p = new NetworkQualityProgress();
            List<Long> idle = new ArrayList<>();
            for (int i = 0; i < 5 && !cancelled; i++) {
                idle.add(probe(small));
            }
            p.phase = Libbox.NetworkQualityPhaseIdle;
            p.idleLatencyMs = median(idle);
            report(p);

            long phaseMs = Math.max(2000, Math.min(10000, maxRuntimeSeconds * 1000L / 2 - 1000));
            List<Long> downLatency = Collections.synchronizedList(new ArrayList<>());
            long[] downResult = transfer(large, false, phaseMs, downLatency, small, p, Libbox.NetworkQualityPhaseDownload);
            p.downloadCapacity = downResult[0];
            p.downloadCapacityAccuracy = downResult[1] >= 5000 ? Libbox.AccuracyHigh : downResult[1] >= 2000 ? Libbox.AccuracyMedium : Libbox.AccuracyLow;
            p.downloadRPM = rpm(downLatency);
            p.downloadRPMAccuracy = accuracy(downLatency.size());
            List<Long> upLatency = Collections.synchronizedList(new ArrayList<>());
            long[] upResult = transfer(upload, true, phaseMs, upLatency, small, p, Libbox.NetworkQualityPhaseUpload);
            p.uploadCapacity = upResult[0];
            p.uploadCapacityAccuracy = upResult[1] >= 5000 ? Libbox.AccuracyHigh : upResult[1] >= 2000 ? Libbox.AccuracyMedium : Libbox.AccuracyLow;
            p.uploadRPM = rpm(upLatency);
            p.uploadRPMAccuracy = accuracy(upLatency.size());
            p.phase = Libbox.NetworkQualityPhaseDone;
            report(p);
            if (cancelled) {
                return;
            }
            NetworkQualityResult r = new NetworkQualityResult();
            r.downloadCapacity = p.downloadCapacity;
            r.uploadCapacity = p.uploadCapacity;
            r.downloadRPM = p.downloadRPM;
            r.uploadRPM = p.uploadRPM;
            r.idleLatencyMs = p.idleLatencyMs;
            r.downloadCapacityAccuracy = p.downloadCapacityAccuracy;
            r.uploadCapacityAccuracy = p.uploadCapacityAccuracy;
            r.downloadRPMAccuracy = p.downloadRPMAccuracy;
            r.uploadRPMAccuracy = p.uploadRPMAccuracy;
            handler.onResult(r);
        } catch (Throwable e) {
            if (!cancelled) {
                try {
                    handler.onError(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
                } catch (Throwable ignored) {
                }
            }
        } finally {
            if (connection != null) {
                core.close(connection, up.get(), down.get(), -1);
            }
        }
    }

    private void report(NetworkQualityProgress p) {
        if (cancelled) {
            return;
        }
        p.elapsedMs = elapsed();
        NetworkQualityProgress copy = new NetworkQualityProgress();
        copy.phase = p.phase;
        copy.downloadCapacity = p.downloadCapacity;
        copy.uploadCapacity = p.uploadCapacity;
        copy.downloadRPM = p.downloadRPM;
        copy.uploadRPM = p.uploadRPM;
        copy.idleLatencyMs = p.idleLatencyMs;
        copy.elapsedMs = p.elapsedMs;
        copy.downloadCapacityAccuracy = p.downloadCapacityAccuracy;
        copy.uploadCapacityAccuracy = p.uploadCapacityAccuracy;
        copy.downloadRPMAccuracy = p.downloadRPMAccuracy;
        copy.uploadRPMAccuracy = p.uploadRPMAccuracy;
        try {
            handler.onProgress(copy);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs STREAMS parallel downloads (or uploads) for about phaseMs while probing latency;
     * returns {bits per second, measured ms}.
     */
    private long[] transfer(String link, boolean isUpload, long phaseMs, List<Long> latency, String small,
                            NetworkQualityProgress p, int phase) throws Exception {
        AtomicLong bytes = new AtomicLong();
        long start = System.nanoTime();
        long deadline = start + phaseMs * 1_000_000L;
        List<Thread> threads = new ArrayList<>();
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < STREAMS; i++) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[16384];
                while (!cancelled && System.nanoTime() < deadline) {
                    try {
                        HttpURLConnection c = open(link);
                        try {
                            if (isUpload) {
                                c.setDoOutput(true);
                                c.setRequestMethod("POST");
                                c.setChunkedStreamingMode(buf.length);
                                try (OutputStream out = c.getOutputStream()) {
                                    while (!cancelled && System.nanoTime() < deadline) {
                                        out.write(buf);
                                        bytes.addAndGet(buf.length);
                                        up.addAndGet(buf.length);
                                    }
                                }
                                c.getResponseCode();
                            } else {
                                try (InputStream in = c.getInputStream()) {
                                    int n;
                                    while (!cancelled && System.nanoTime() < deadline && (n = in.read(buf)) >= 0) {
                                        bytes.addAndGet(n);
                                        down.addAndGet(n);
                                    }
                                }
                            }
                        } finally {
                            c.disconnect();
                        }
                    } catch (Throwable e) {
                        errors.add(e);
                        return;
                    }
                }
            }, "libbox-network-quality-stream");
            t.setDaemon(true);
            threads.add(t);
            t.start();
        }
        long lastReport = System.nanoTime();
        while (!cancelled && System.nanoTime() < deadline && threads.stream().anyMatch(Thread::isAlive)) {
            try {
                latency.add(probe(small));
            } catch (Exception ignored) {
            }
            if (System.nanoTime() - lastReport >= 500_000_000L) {
                lastReport = System.nanoTime();
                long ms = Math.max(1, (lastReport - start) / 1_000_000);
                p.phase = phase;
                if (isUpload) {
                    p.uploadCapacity = bytes.get() * 8000 / ms;
                    p.uploadRPM = rpm(latency);
                } else {
                    p.downloadCapacity = bytes.get() * 8000 / ms;
                    p.downloadRPM = rpm(latency);
                }
                report(p);
            }
            Thread.sleep(100);
        }
        for (Thread t : threads) {
            t.join(TIMEOUT_MS);
        }
        long ms = Math.max(1, (System.nanoTime() - start) / 1_000_000);
        if (bytes.get() == 0 && !errors.isEmpty()) {
            Throwable e = errors.get(0);
            throw new IllegalStateException((isUpload ? "upload: " : "download: ") + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
        }
        return new long[]{bytes.get() * 8000 / ms, ms};
    }
}
