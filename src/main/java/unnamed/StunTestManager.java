/*
 * Runs STUN NAT tests through a CommandClient, one at a time. runStunTest cancels any earlier
 * test, records a fresh StunTestRun in activeTest, starts the session with a callback adapter
 * bound to that state, and blocks on the state's latch. The outcome is whatever map reaches the
 * state's resultRef: the callback's result, a partial or timeout map built from the last progress,
 * or a cancelled map from cancelActiveTest. Both runStunTest's cleanup and cancelActiveTest take
 * the session with getAndSet(null), so whichever runs first closes it and the other sees null.
 */
package unnamed;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.ConnectionTestAttr;
import io.nekohasekai.libbox.ConnectionTestAttrIterator;
import io.nekohasekai.libbox.STUNTestProgress;
import io.nekohasekai.libbox.STUNTestSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * STUN NAT-type тесты. Свой AtomicReference для активной сессии
 * (только один STUN идёт одновременно). Отмена через `cancelActiveTest`.
 */
public final class StunTestManager {

    /**
     * Gives each test state a number; incrementAndGet means the first test gets 1.
     */
    public static final AtomicInteger sequence = StunTestBridge.generations;

    /** Активная STUN-сессия. Single-shot: одновременно максимум одна. */
    public static final AtomicReference<StunTestRun> activeTest = StunTestBridge.current;

    public static final LazyValue lazyHolder = StunTestBridge.events;

    /** Превращает атрибуты теста в список Map с ключами key/value. */
    public static final ArrayList toAttrList(ConnectionTestAttrIterator iterator) {
        ArrayList list = new ArrayList<>();
        // A null iterator yields an empty list, null attributes are skipped, and null keys or
        // values become empty strings, so an attribute with key "rtt" and value null becomes
        // {key=rtt, value=}.
        while (iterator != null && iterator.hasNext()) {
            ConnectionTestAttr attr = iterator.next();
            if (attr == null) {
                continue;
            }
            String key = attr.key();
            if (key == null) {
                key = "";
            }
            ValuePair keyPair = new ValuePair("key", key);
            String value = attr.value();
            if (value == null) {
                value = "";
            }
            list.add(MapUtils.mapOf(keyPair, new ValuePair("value", value)));
        }
        return list;
    }

    /**
     * Запускает STUN тест через [client]. Блокирует до завершения сессии
     * или [timeoutMs]. Результат: Map, переданный в complete; при ошибке
     * старта → Map(error, message); если результата нет → Map(error, cancelled).
     */
    public static Map runStunTest(
        CommandClient client,
        String server,
        String transport,
        int timeoutMs
    ) throws InterruptedException {
        // Только один STUN одновременно — предыдущий отменяем.
        cancelActiveTest();
        StunTestRun state = new StunTestRun(sequence.incrementAndGet());
        activeTest.set(state);
        try {
            Object startOutcome;
            try {
                // Any throw from the start call is wrapped as a FailureWrapper, so the single
                // exceptionOrNull check below handles both outcomes.
                startOutcome = client.startSTUNTestWithStages(server, transport, new DispatchHandler(state, 19));
            } catch (Throwable startError) {
                startOutcome = new FailureWrapper(startError);
            }
            Throwable err = Result.exceptionOrNull(startOutcome);
            if (err != null) {
                String message = err.getMessage();
                return Collections.singletonMap("error", message == null ? "start stun test failed" : message);
            }
            // Stored only after a successful start; a cancel that arrives before this finds no
            // session, and the finally block closes it instead.
            state.sessionRef.set((STUNTestSession) startOutcome);

            // Zero or negative timeouts fall back to 30000 ms.
            long effectiveTimeout = timeoutMs > 0 ? timeoutMs : 30000L;
            boolean ok = state.await(effectiveTimeout) != null;
            if (!ok) {
                // Не уложились — пошлём partial результат из последнего прогресса.
                STUNTestProgress progress = (STUNTestProgress) state.lastProgress.get();
                state.send(buildResultMap(progress, MapUtils.mapOf(
                    new ValuePair("error", "timeout"),
                    new ValuePair("timeout", Boolean.TRUE)
                )));
            }
            // A null resultRef is reported as a plain cancelled map without the cancelled flag.
            Map result = (Map) state.outcome.get();
            if (result == null) {
                result = Collections.singletonMap("error", "cancelled");
            }
            return result;
        } finally {
            closeSilent((STUNTestSession) state.sessionRef.getAndSet(null));
            // Снимаем активный тест только если это ещё наш.
            activeTest.compareAndSet(state, null);
        }
    }

    /**
     * Clears activeTest first, so concurrent cancels reach a given state only once; that state is
     * completed with a cancelled map, and its session, if already stored, is closed.
     */
    public static void cancelActiveTest() {
        StunTestRun current = activeTest.getAndSet(null);
        if (current == null) {
            return;
        }
        current.send(MapUtils.mapOf(
            new ValuePair("error", "cancelled"),
            new ValuePair("cancelled", Boolean.TRUE)
        ));
        closeSilent((STUNTestSession) current.sessionRef.getAndSet(null));
    }

    public static Map buildResultMap(STUNTestProgress progress, Map fallback) {
        String externalAddr = progress != null ? progress.getExternalAddr() : null;
        if (externalAddr == null) {
            externalAddr = "";
        }
        // The fallback is returned unless progress exists with a non-empty external address; for
        // example, an externalAddr of null becomes "" and yields the fallback. Otherwise the map
        // is marked partial, with nat_filtering fixed at 0.
        if (progress == null || externalAddr.isEmpty()) {
            return fallback;
        }
        return MapUtils.mapOf(
            new ValuePair("external_addr", externalAddr),
            new ValuePair("latency_ms", progress.getLatencyMs()),
            new ValuePair("nat_mapping", progress.getNATMapping()),
            new ValuePair("nat_filtering", 0),
            new ValuePair("nat_type_supported", Boolean.TRUE),
            new ValuePair("partial", Boolean.TRUE)
        );
    }

    /**
     * Close errors are swallowed, so neither the finally cleanup nor cancellation can throw from
     * here.
     */
    private static void closeSilent(STUNTestSession session) {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (Throwable ignored) {
        }
    }
}
