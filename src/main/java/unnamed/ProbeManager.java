/*
 * Probe runs: probeStart builds a probe service from a config (outbounds to try before they are
 * used, beside the running VPN) and answers its run id; probeUrlTest, probeStunTest and probeGetUrl
 * work through the run named by its id; probeCancel drops what the run has in flight and probeStop
 * ends it. One run exists at a time: starting a new one stops the earlier one. Failures come back
 * as maps with an "error" key.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.ConnectionTestStage;
import io.nekohasekai.libbox.ProbeService;
import io.nekohasekai.libbox.STUNTestProgress;
import io.nekohasekai.libbox.STUNTestSession;
import io.nekohasekai.libbox.STUNTestStagesHandler;
import io.nekohasekai.libbox.STUNTestStagesResult;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ProbeManager {
    public static final ProbeManager instance = new ProbeManager();

    public static final AtomicLong runIds = new AtomicLong(0);
    public static final ConcurrentHashMap<Long, ProbeSession> sessions = new ConcurrentHashMap<>();

    private ProbeManager() {
    }

    /** Starts a run from config; {runId} on success, {error} when the config is missing or invalid. */
    public synchronized Object start(String config) {
        if (Strings2.isBlank(config)) {
            return Collections.singletonMap("error", "empty config");
        }
        for (Long id : sessions.keySet()) {
            stop(id);
        }
        try {
            AppContextUtils.ensureInitialized();
            ProbeService box = new ProbeService(config);
            long runId = runIds.incrementAndGet();
            sessions.put(runId, new ProbeSession(runId, box));
            return Collections.singletonMap("runId", runId);
        } catch (Throwable e) {
            Log.d("ProbeManager", "probe start failed: " + e.getMessage());
            String message = e.getMessage();
            return Collections.singletonMap("error", message != null ? message : e.toString());
        }
    }

    /** Ends the run; an unknown id does nothing. */
    public void stop(long runId) {
        ProbeSession session = sessions.remove(runId);
        if (session != null) {
            session.box.close();
        }
    }

    /** Drops what the run has in flight; the run stays usable. */
    public static void cancel(long runId) {
        ProbeSession session = sessions.get(runId);
        if (session != null) {
            session.box.cancel();
        }
    }

    /** (session, null) for a known run, (null, reason) otherwise. */
    public static ValuePair findSession(long runId) {
        ProbeSession session = sessions.get(runId);
        if (session == null) {
            return new ValuePair(null, "probe run " + runId + " is not running");
        }
        return new ValuePair(session, null);
    }

    /** {delay, error}: the delay in ms and "" , or 0 and the reason. */
    public static Object urlTest(long runId, String tag, String link, int timeoutMs) {
        ValuePair found = findSession(runId);
        ProbeSession session = (ProbeSession) found.first;
        if (session == null) {
            return MapUtils.mapOf(new ValuePair("delay", 0), new ValuePair("error", found.second));
        }
        try {
            int delay = session.box.urlTest(tag != null ? tag : "", link, timeoutMs);
            return MapUtils.mapOf(new ValuePair("delay", delay), new ValuePair("error", ""));
        } catch (Throwable e) {
            String message = e.getMessage();
            return MapUtils.mapOf(new ValuePair("delay", 0), new ValuePair("error", message != null ? message : "failed"));
        }
    }

    /**
     * Runs a STUN test through the run's outbound tag and waits for it (30 s when timeoutMs is 0):
     * {external_addr, latency_ms, nat_mapping, nat_filtering, error}, or {error} alone.
     */
    public static Object stunTest(long runId, String server, String tag, int timeoutMs) {
        ValuePair found = findSession(runId);
        ProbeSession session = (ProbeSession) found.first;
        if (session == null) {
            return Collections.singletonMap("error", found.second);
        }
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Map> result = new AtomicReference<>(null);
        AtomicReference<STUNTestProgress> last = new AtomicReference<>(null);
        STUNTestSession stun = null;
        try {
            stun = session.box.startSTUNTestWithStages(server != null ? server : "", tag != null ? tag : "", new STUNTestStagesHandler() {
                @Override
                public void onError(String message) {
                    result.compareAndSet(null, Collections.singletonMap("error", message != null ? message : "stun test failed"));
                    done.countDown();
                }

                @Override
                public void onProgress(STUNTestProgress progress) {
                    last.set(progress);
                }

                @Override
                public void onResult(STUNTestStagesResult r) {
                    if (r != null) {
                        String error = r.getError();
                        String addr = r.getExternalAddr();
                        result.compareAndSet(null, MapUtils.mapOf(new ValuePair("external_addr", addr != null ? addr : ""),
                                new ValuePair("latency_ms", r.getLatencyMs()), new ValuePair("nat_mapping", r.getNATMapping()),
                                new ValuePair("nat_filtering", r.getNATFiltering()), new ValuePair("error", error != null ? error : "")));
                    }
                    done.countDown();
                }

                @Override
                public void onStage(ConnectionTestStage stage) {
                }
            });
            if (!done.await(timeoutMs > 0 ? timeoutMs : 30000L, TimeUnit.MILLISECONDS)) {
                // Out of time: what the last progress showed, marked as a timeout.
                STUNTestProgress p = last.get();
                String addr = p != null ? p.getExternalAddr() : null;
                return MapUtils.mapOf(new ValuePair("external_addr", addr != null ? addr : ""),
                        new ValuePair("latency_ms", p != null ? p.getLatencyMs() : 0),
                        new ValuePair("nat_mapping", p != null ? p.getNATMapping() : 0),
                        new ValuePair("nat_filtering", 0), new ValuePair("error", "timeout"));
            }
            Map r = result.get();
            return r != null ? r : Collections.singletonMap("error", "no result");
        } catch (Throwable e) {
            String message = e.getMessage();
            return Collections.singletonMap("error", message != null ? message : "stun test failed");
        } finally {
            if (stun != null) {
                try {
                    stun.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
