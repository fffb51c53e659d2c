/*
 * The network-quality and STUN handlers of DispatchHandler hand the core's test events on: the
 * final measurements or error become the current run's outcome, progress is kept for the run
 * (STUN) and only the current run's progress counts. It sits in the core's package to build the
 * core's progress and result objects as the core does.
 */
package io.nekohasekai.libbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import unnamed.DispatchHandler;
import unnamed.NetworkQualityBridge;
import unnamed.NetworkQualityRun;
import unnamed.StunTestBridge;
import unnamed.StunTestRun;

/**
 * Runs under Robolectric with a plain Application, so the handlers get platform classes without
 * the app's own startup; each test builds its run and handler itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestEventHandOnTest {
    @Test
    public void networkQualityResultBecomesOutcome() throws Exception {
        // A run from begin() and the handler made for it are the pair the core would drive; the
        // outcome is read back through run.await.
        NetworkQualityRun run = NetworkQualityBridge.begin();
        DispatchHandler handler = NetworkQualityBridge.handlerFor(run);
        NetworkQualityProgress progress = new NetworkQualityProgress();
        progress.downloadCapacity = 1000;
        // Progress before the result does not end the run; only the result or an error does.
        handler.onProgress(progress);
        NetworkQualityResult result = new NetworkQualityResult();
        result.downloadCapacity = 8000000;
        result.uploadRPM = 42;
        handler.onResult(result);
        // An error after the result comes too late: the outcome asserted below is still the
        // result's measurements, so the first final event decides.
        handler.onError("late error");
        Map outcome = run.await(1000);
        // The result's downloadCapacity of 8000000 comes back as a Long under download_bps, while
        // uploadRPM 42 stays an Integer under upload_rpm, so the key names and number types both
        // matter to callers.
        assertEquals(8000000L, outcome.get("download_bps"));
        assertEquals(42, outcome.get("upload_rpm"));
    }

    @Test
    public void networkQualityErrorBecomesOutcome() throws Exception {
        NetworkQualityRun run = NetworkQualityBridge.begin();
        // A null error message still ends the run, with the fixed text "network quality test
        // failed" in place of the core's words.
        NetworkQualityBridge.handlerFor(run).onError((String) null);
        assertEquals("network quality test failed", run.await(1000).get("error"));
    }

    @Test
    public void stunErrorKeepsPartialProgress() throws Exception {
        // Each run takes the next number from the shared generations counter and is made current,
        // which is what lets a handler tell its run from a newer one.
        StunTestRun run = new StunTestRun(StunTestBridge.generations.incrementAndGet());
        StunTestBridge.current.set(run);
        DispatchHandler handler = new DispatchHandler(run, 0);
        STUNTestProgress progress = new STUNTestProgress();
        progress.externalAddr = "203.0.113.7:40000";
        progress.latencyMs = 25;
        handler.onProgress(progress);
        // The progress object is kept as the same instance, not copied, so the error outcome can
        // read its fields later.
        assertSame(progress, run.lastProgress.get());
        handler.onError("timeout waiting for the server");
        Map outcome = run.await(1000);
        // The error outcome carries the error text plus the last progress's external address and
        // latency, so a failed STUN test still reports what it measured.
        assertEquals("timeout waiting for the server", outcome.get("error"));
        assertEquals("203.0.113.7:40000", outcome.get("external_addr"));
        assertEquals(25, outcome.get("latency_ms"));
    }

    @Test
    public void progressOfAnOldRunIsDropped() {
        StunTestRun old = new StunTestRun(StunTestBridge.generations.incrementAndGet());
        StunTestBridge.current.set(old);
        DispatchHandler oldHandler = new DispatchHandler(old, 0);
        // A newer run replaces the old one as current, so the old run's handler is now stale.
        StunTestBridge.current.set(new StunTestRun(StunTestBridge.generations.incrementAndGet()));
        oldHandler.onProgress(new STUNTestProgress());
        // The stale handler's progress is dropped rather than stored on its own run.
        assertNull(old.lastProgress.get());
        // Dropping stale progress leaves the current run in place.
        assertNotNull(StunTestBridge.current.get());
    }
}
