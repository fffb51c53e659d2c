/*
 * One handler object serves three libbox callback roles, chosen by kind: 0 for connection tests, 1
 * for the tailscale status stream, and anything else for pings. Each callback first compares its
 * own generation with the matching counter on BoxService (generationCounter, tailscaleGeneration or
 * pingGeneration) and drops the event when they differ, so output from an older run never reaches
 * the current one. Events that pass are turned into maps or lists and pushed into messageQueue,
 * statusUpdates or pingResults. Every callback catches Throwable, so no failure escapes back to
 * the caller.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.ConnectionTestHandler;
import io.nekohasekai.libbox.ConnectionTestResult;
import io.nekohasekai.libbox.ConnectionTestStage;
import io.nekohasekai.libbox.TailscaleEndpointStatus;
import io.nekohasekai.libbox.TailscaleEndpointStatusIterator;
import io.nekohasekai.libbox.TailscalePingHandler;
import io.nekohasekai.libbox.TailscalePingResult;
import io.nekohasekai.libbox.TailscaleStatusHandler;
import io.nekohasekai.libbox.TailscaleStatusUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import kotlin.Unit;

public final class BoxCommandHandler implements ConnectionTestHandler, TailscaleStatusHandler, TailscalePingHandler {
    public final int kind;
    public final BoxService service;
    /**
     * Compared on each callback with the BoxService counter for this kind; any mismatch means the
     * event is ignored.
     */
    public final int generation;

    public BoxCommandHandler(BoxService boxService, int generation, int kind) {
        this.kind = kind;
        this.service = boxService;
        this.generation = generation;
    }

    /**
     * The only callback shared by all three interfaces, so it branches on kind to find the right
     * generation counter and sink.
     */
    @Override // io.nekohasekai.libbox.ConnectionTestHandler
    public final void onError(String message) {
        switch (this.kind) {
            case 0:
                BoxService boxService = this.service;
                try {
                    // If the test generation has moved on, the error is dropped.
                    if (this.generation != boxService.generationCounter.get()) {
                        return;
                    }
                    HandlerMessageQueue handlerMessageQueue = boxService.messageQueue;
                    // A null message becomes "failed", so the enqueued map always has a message.
                    // The queued map is {event=error, message=...}.
                    if (message == null) {
                        message = "failed";
                    }
                    handlerMessageQueue.enqueue(Maps.mapOf(new Pair("event", "error"), new Pair("message", message)));
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 1:
                try {
                    // Status stream errors are only logged; no generation check is made and
                    // nothing is queued.
                    Log.w("BoxCommandClient", "tailscale status stream error (gen=" + this.generation + "): " + message);
                    return;
                } catch (Throwable unused2) {
                    return;
                }
            default:
                BoxService boxService2 = this.service;
                try {
                    if (this.generation != boxService2.pingGeneration.get()) {
                        return;
                    }
                    ConnectionTester connectionTester = boxService2.pingResults;
                    if (message == null) {
                        message = "failed";
                    }
                    // Ping errors go to pingResults as a single-entry map under "error", the same
                    // sink that successful pings use.
                    Map singletonMap = Collections.singletonMap("error", message);
                    connectionTester.offerResult(singletonMap);
                    return;
                } catch (Throwable unused3) {
                    return;
                }
        }
    }

    @Override // io.nekohasekai.libbox.TailscalePingHandler
    public void onPingResult(TailscalePingResult tailscalePingResult) {
        BoxService boxService = this.service;
        try {
            // A stale generation or a null result leaves pingResults untouched.
            if (this.generation != boxService.pingGeneration.get() || tailscalePingResult == null) {
                return;
            }
            ConnectionTester connectionTester = boxService.pingResults;
            Pair pair = new Pair("latency_ms", Double.valueOf(tailscalePingResult.getLatencyMs()));
            Pair pair2 = new Pair("is_direct", Boolean.valueOf(tailscalePingResult.getIsDirect()));
            String endpoint = tailscalePingResult.getEndpoint();
            // Null strings become "", so the result map never holds nulls; for example, a direct
            // ping with no endpoint gives endpoint="" and is_direct=true.
            if (endpoint == null) {
                endpoint = "";
            }
            Pair pair3 = new Pair("endpoint", endpoint);
            String derpRegionCode = tailscalePingResult.getDERPRegionCode();
            Pair pair4 = new Pair("derp_region_code", derpRegionCode != null ? derpRegionCode : "");
            String error = tailscalePingResult.getError();
            Map map = Maps.mapOf(pair, pair2, pair3, pair4, new Pair("error", error != null ? error : ""));
            connectionTester.offerResult(map);
        } catch (Throwable unused) {
        }
    }

    @Override // io.nekohasekai.libbox.ConnectionTestHandler
    public void onResult(ConnectionTestResult connectionTestResult) {
        BoxService boxService = this.service;
        try {
            if (this.generation != boxService.generationCounter.get() || connectionTestResult == null) {
                return;
            }
            // Both results and stages go into the same testEvents queue, in the order the library
            // reports them.
            boxService.messageQueue.enqueue(BoxService.testResultToMap(boxService, connectionTestResult));
        } catch (Throwable unused) {
        }
    }

    @Override // io.nekohasekai.libbox.ConnectionTestHandler
    public void onStage(ConnectionTestStage connectionTestStage) {
        BoxService boxService = this.service;
        try {
            if (this.generation != boxService.generationCounter.get() || connectionTestStage == null) {
                return;
            }
            boxService.messageQueue.enqueue(BoxService.testStageToMap(boxService, connectionTestStage));
        } catch (Throwable unused) {
        }
    }

    @Override // io.nekohasekai.libbox.TailscaleStatusHandler
    public void onStatusUpdate(TailscaleStatusUpdate tailscaleStatusUpdate) {
        BoxService boxService = this.service;
        Object outcome;
        try {
            if (this.generation == boxService.tailscaleGeneration.get() && tailscaleStatusUpdate != null) {
                ArrayList arrayList = new ArrayList();
                TailscaleEndpointStatusIterator endpoints = tailscaleStatusUpdate.endpoints();
                // With a null iterator nothing is offered. Otherwise the list is offered even when
                // empty, and null endpoints are skipped.
                if (endpoints != null) {
                    while (endpoints.hasNext()) {
                        TailscaleEndpointStatus next = endpoints.next();
                        if (next == null) {
                            continue;
                        } else {
                            arrayList.add(AppLog.tailscaleStatusToMap(next));
                        }
                    }
                    boxService.statusUpdates.offerResult(arrayList);
                }
            }
            outcome = Unit.INSTANCE;
        } catch (final Throwable th) {
            outcome = new FailureWrapper(th);
        }
        // Only the class name of a failure is logged, never its message.
        final Throwable exception = Result.exceptionOrNull(outcome);
        if (exception != null) {
            Log.w("BoxCommandClient", "tailscale onStatusUpdate failed: ".concat(exception.getClass().getSimpleName()));
        }
    }
}
