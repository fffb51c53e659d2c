/*
 * Supplies a different value from get() for each kind: process info, lifecycle checks, main-thread
 * handlers and queues, route sinks, random and clock sources, and a set of bit positions read from
 * a system property. Kinds 2 and 13 pair a main-looper Handler with a nested supplier of kind 3 or
 * 14, which returns the sink for that queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.security.SecureRandom;
import java.util.BitSet;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class FeatureSupplier implements ValueFactory {

    /**
     * Chooses the branch in get(). Values outside 0..18 fall through to the default time-source
     * branch.
     */
    public final int kind;

    public FeatureSupplier(BackportedFixesSource source) {
        // The source argument is ignored, and this constructor always builds kind 15.
        this.kind = 15;
    }

    @Override
    public final Object get() {
        boolean result = false;
        switch (this.kind) {
            case 0: {
                return Unit.INSTANCE;
            }
            case 1: {
                BgClient.runOnMain(new InitMessage(29));
                return Unit.INSTANCE;
            }
            case 2:
                return new HandlerMessageQueue(new Handler(Looper.getMainLooper()), new FeatureSupplier(3));
            case 3: {
                return CommandRoutes.networkQualitySink;
            }
            case 4:
                return Unit.INSTANCE;
            case 5:
                return ProcessInfo.current();
            case 6: {
                // The process name's suffix decides the type. For example, a name ending ":bg"
                // gives Bg, while a null name or any other suffix stays Unnamed.
                ProcessType processType = ProcessType.Unnamed;
                String processName = (String) ProcessInfo.processName.getValue();
                if (processName != null) {
                    if (processName.endsWith(":ui")) {
                        processType = ProcessType.Ui;
                    } else if (processName.endsWith(":bg")) {
                        processType = ProcessType.Bg;
                    }
                }
                return processType;
            }
            case 7: {
                LifecycleTracker lifecycleState = LifecycleTracker.current;
                // True only when the tracked lifecycle is Started, its handler is not
                // RemovingHandler and EmitterSettings.active is set.
                if (lifecycleState.phase == TunnelStatus.Started && lifecycleState.handler != HandlerStates.RemovingHandler && EmitterSettings.active) {
                    result = true;
                }
                return Boolean.valueOf(result);
            }
            case 8: {
                DefaultPauseEmitter defaultPauseEmitter = new DefaultPauseEmitter(new TaskAction(25));
                defaultPauseEmitter.enabled = true;
                defaultPauseEmitter.paused = false;
                StateCell stateCell = defaultPauseEmitter.stateCell;
                // Delay and pending are changed together under the cell's lock, so other users of
                // the cell never see one without the other.
                synchronized (stateCell) {
                    stateCell.delayMs = 500L;
                    stateCell.pending = false;
                }
                // Registered under "startStatus" before the emitter is returned, so callers get it
                // already wired.
                defaultPauseEmitter.registry.register("startStatus", new BoxCommandTask(BgCommandMethods.getActiveClient(), 7));
                return defaultPauseEmitter;
            }
            case 9: {
                return CommandRoutes.openconnectSink;
            }
            case 10:
                return 33554432;
            case 11:
                return new StandardPayloadCodec(2);
            case 12:
                return new StandardPayloadCodec(1);
            case 13:
                return new HandlerMessageQueue(new Handler(Looper.getMainLooper()), new FeatureSupplier(14));
            case 14: {
                return CommandRoutes.stunTestSink;
            }
            case 15: {
                String property = "";
                try {
                    // SystemProperties is reached through reflection with an empty default. Any
                    // failure leaves property empty, which ends in the empty result below.
                    Class<?> cls = Class.forName("android.os.SystemProperties");
                    Object invoke = cls.getMethod("get", String.class, String.class).invoke(cls, "ro.build.backported_fixes.alias_bitset.long_list", "");
                    invoke.getClass();
                    property = (String) invoke;
                } catch (Exception ignored) {
                }
                ListBuilder parsed = ListAndFileHelpers.newListBuilder();
                // parsing stops at the first entry that is not a number
                for (String part : (List<String>) Strings2.split(property, new char[]{','})) {
                    try {
                        parsed.add(Long.valueOf(Long.parseLong(part)));
                        continue;
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                }
                long[] longArray = CollectionsKt.toLongArray(ListAndFileHelpers.build(parsed));
                // BitSet.valueOf reads the longs as little-endian 64-bit words. For example, words
                // 5 and 1 set bits 0, 2 and 64.
                BitSet bits = BitSet.valueOf(longArray);
                // valueOf drops trailing zero words, so size is 0 when no number was parsed or all
                // of them were zero.
                int size = bits.size();
                if (size == 0) {
                    return EmptySet.INSTANCE;
                }
                SetBuilder setBuilder = new SetBuilder(size);
                SetBuilderMap backing = setBuilder.map;
                // Bit 0 is tested directly, and later bits come from nextSetBit. nextSetBit
                // returns -1 after the last set bit, which ends the loop. The MAX_VALUE check
                // stops bit + 1 from overflowing.
                for (int bit = 0; bit >= 0; bit = bits.nextSetBit(bit + 1)) {
                    if (bits.get(bit)) {
                        setBuilder.add(bit);
                    }
                    if (bit == Integer.MAX_VALUE) {
                        break;
                    }
                }
                backing.finish();
                return backing.count > 0 ? setBuilder : SetBuilder.EMPTY;
            }
            case 16:
                return new Handler(Looper.getMainLooper());
            case 17:
                return new SecureRandom();
            case 18:
                // Milliseconds since boot, including time spent in deep sleep.
                return Long.valueOf(SystemClock.elapsedRealtime());
            default:
                // Unwraps whatever Number the lifecycle time source returns into a boxed long.
                return Long.valueOf(((Number) LifecycleTracker.timeSource.get()).longValue());
        }
    }

    public FeatureSupplier(int kind) {
        this.kind = kind;
    }
}
