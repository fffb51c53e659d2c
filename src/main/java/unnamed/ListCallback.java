/*
 * One Function1 class whose caseId picks among thirty small, unrelated callbacks: error reporting
 * for failed CallOutcome values, log sinks, closing a late tun descriptor, uid and network-change
 * handling, editor event adapters, a connection shutdown, and the editor's language registrations.
 * invoke casts the input to the type the chosen case expects, so a wrong input type fails with
 * ClassCastException. Some cases build more ListCallback instances: case 26 configures its
 * languages through cases 27 to 29, and case 11 passes another case 11 along for rendering. Every
 * Throwable, checked ones included, leaves invoke unchanged through rethrow.
 */
package unnamed;

import com.zallabex.lxbox.MainActivity;
import com.zallabex.lxbox.vpn.BoxApplication;

import io.github.rosemoe.sora.event.EditorFocusChangeEvent;
import io.github.rosemoe.sora.event.EditorFormatEvent;
import io.github.rosemoe.sora.event.SnippetEvent;
import io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionBuilder;
import io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionListBuilder;
import io.github.rosemoe.sora.widget.component.EditorAutoCompletion;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import kotlin.Unit;

public final class ListCallback implements Function1 {
    /**
     * Set at construction and never changed; 29, and any number not listed here (negatives
     * included), reaches the default branch.
     */
    public final int caseId;

    public ListCallback(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            int caseId = this.caseId;
            boolean result = false;
            int i = 0;
            Unit unit = Unit.INSTANCE;
            switch (caseId) {
                // Cases 0, 13 and 20 differ only in the label passed to ErrorReporter; a
                // successful outcome is ignored, and all three return null.
                case 0: {
                    CallOutcome outcome = (CallOutcome) input;
                    if (outcome.failed) {
                        java.lang.Throwable error = outcome.error;
                        // A failed outcome must carry an error; a null error throws
                        // NullPointerException here instead of being reported.
                        java.util.Objects.requireNonNull(error);
                        ErrorReporter.report("Analyzer.analyze", error);
                    }
                    return null;
                }
                case 1: {
                    java.util.Properties properties = (java.util.Properties) input;
                    // Calling getClass on the input is a null check: a null argument throws
                    // NullPointerException before any side effect, here and in the other cases
                    // that do this.
                    properties.getClass();
                    long receiver2 = System.currentTimeMillis();
                    // Stores the wall-clock time in milliseconds as a decimal string, replacing
                    // any earlier value under that key.
                    properties.setProperty("rule_sets_attempt_ms", java.lang.String.valueOf(receiver2));
                    return unit;
                }
                case 2: {
                    Object[] args = new Object[1];
                    args[0] = (java.lang.Byte) input;
                    // Formats one byte as two lowercase hex digits; negative bytes wrap to their
                    // unsigned value, so 10 gives 0a and -1 gives ff.
                    return java.lang.String.format("%02x", Arrays.copyOf(args, 1));
                }
                case 3: {
                    java.lang.String message = (java.lang.String) input;
                    message.getClass();
                    boolean debug = StatusViewModel.verbose;
                    // Cases 3 and 25 are identical: the raw message goes to
                    // CapabilityUtil.appendLog.
                    CapabilityUtil.appendLog(message);
                    return unit;
                }
                case 4: {
                    java.lang.String message = (java.lang.String) input;
                    message.getClass();
                    // The same prefixed text goes to logcat at error level and to the app log.
                    android.util.Log.e("BoxService", "[power \u00a7732] ".concat(message));
                    boolean debug = StatusViewModel.verbose;
                    CapabilityUtil.appendLog("[power \u00a7732] ".concat(message));
                    return unit;
                }
                case 5: {
                    android.os.ParcelFileDescriptor pfd = (android.os.ParcelFileDescriptor) input;
                    pfd.getClass();
                    Object tunFd = null;
                    try {
                        // The descriptor number is fetched only for the log line; if getFd throws,
                        // the failure is wrapped, fd prints as null, and the close below still
                        // runs.
                        tunFd = pfd.getFd();
                    } catch (Throwable th) {
                        tunFd = new FailureWrapper(th);
                    }
                    Integer fd = (Integer) (!(tunFd instanceof FailureWrapper) ? tunFd : null);
                    long nowMs = android.os.SystemClock.elapsedRealtime();
                    android.util.Log.w("BoxService", "[fd \u00a7329] close(late, opened after stop or replaced) fd=" + fd + " at=" + nowMs + "ms");
                    // Closing is the point of this case; an IOException from close leaves through
                    // rethrow.
                    pfd.close();
                    return unit;
                }
                case 6: {
                    // True only when the given uid equals this process's own uid.
                    result = ((java.lang.Integer) input).intValue() == android.os.Process.myUid();
                    return result;
                }
                case 7: {
                    JobHandle job = (JobHandle) input;
                    return null;
                }
                case 8: {
                    ((EntryDescriptor) input).getClass();
                    return Boolean.TRUE;
                }
                case 9: {
                    java.lang.String message = (java.lang.String) input;
                    message.getClass();
                    android.util.Log.e("BoxCommandClient", "[cc \u00a7732] ".concat(message));
                    ListCallback tee = CommandClientLog.sink;
                    if (tee != null) {
                        // The same prefixed line is also passed to CommandClientLog.sink when one
                        // is set, and that sink is itself a ListCallback.
                        tee.invoke("[cc \u00a7732] ".concat(message));
                    }
                    return unit;
                }
                case 10: {
                    CoroutineContext context = (CoroutineContext) input;
                    return context instanceof ContextElement ? (ContextElement) context : null;
                }
                case 11: {
                    java.lang.String receiver;
                    // Only Object arrays are expanded; primitive arrays and everything else go
                    // through String.valueOf, so a null input becomes the text null.
                    if (input instanceof Object[]) {
                        Object[] values = (Object[]) input;
                        ListCallback render = new ListCallback(11);
                        StringBuilder sb = new StringBuilder();
                        sb.append((CharSequence)"[");
                        int argc = values.length;
                        int count = 0;
                        for (; i < argc; ++i) {
                            Object value = values[i];
                            // The counter puts a separator before every element except the first:
                            // three elements give two commas, and an empty array gives [].
                            if (++count > 1) {
                                sb.append((CharSequence)", ");
                            }
                            // Each element is written by appendElement, which receives a case-11
                            // callback for any rendering it needs.
                            NotificationStrings.appendElement(sb, value, render);
                        }
                        sb.append((CharSequence)"]");
                        receiver = sb.toString();
                    } else {
                        String it = String.valueOf(input);
                        receiver = it;
                    }
                    return receiver;
                }
                case 12: {
                    android.net.Network network = (android.net.Network) input;
                    // The latest network is stored before any check, so it is kept even when no
                    // listener or scope is registered yet.
                    Emitter.network = network;
                    io.nekohasekai.libbox.InterfaceUpdateListener listener = Emitter.listener;
                    if (listener != null) {
                        ContextScope scope = Emitter.scope;
                        if (scope != null) {
                            if (network == null) {
                                // A lost network (null) launches ListenerTask variant 8 on the IO
                                // dispatcher instead of doing any interface lookup.
                                Dispatch.launch(scope, AppDispatcher.IO, null, new ListenerTask(listener, null, 8), 2);
                            } else {
                                Emitter.logNetwork("update", network);
                                android.net.LinkProperties lp = AppContextUtils.connectivityManager().getLinkProperties(network);
                                if (lp != null) {
                                    java.lang.String linkName = lp.getInterfaceName();
                                    if (linkName != null) {
                                        int guard = 0;
                                        // The interface may not be visible yet; retry a few times.
                                        for (; guard < 10; ++guard) {
                                            // When getByName throws or finds nothing, the loop
                                            // sleeps 100 ms and tries again; after ten misses
                                            // nothing is launched.
                                            try {
                                                java.net.NetworkInterface nif = java.net.NetworkInterface.getByName(linkName);
                                                if (nif != null) {
                                                    java.lang.String prevName = Emitter.interfaceName;
                                                    if (prevName != null) {
                                                        int prevLen = prevName.length();
                                                        if (prevLen != 0) {
                                                            int nameLen = linkName.length();
                                                            // Only a change between two non-empty names counts
                                                            // as a switch; the first name seen, or an unchanged
                                                            // one, never cancels or starts a restart.
                                                            if (nameLen != 0 && !prevName.equals(linkName)) {
                                                                Startable prevRestart = Emitter.restartJob;
                                                                if (prevRestart != null) {
                                                                    // Any pending restart job is cancelled before a new
                                                                    // one is launched, so restartJob tracks at most one
                                                                    // Task(2).
                                                                    prevRestart.cancel(null);
                                                                }
                                                                Emitter.restartJob = Dispatch.launch(scope, AppDispatcher.IO, null, new Task(2, null), 2);
                                                            }
                                                        }
                                                    }
                                                    // The name is recorded before the update task is
                                                    // launched, so the next callback compares against
                                                    // this interface.
                                                    Emitter.interfaceName = linkName;
                                                    boolean enabled = Emitter.checkNetwork(network);
                                                    Dispatch.launch(scope, AppDispatcher.IO, null, new InterfaceUpdateTask(listener, linkName, nif, enabled, null), 2);
                                                    // Stops the retry loop after the first successful
                                                    // lookup.
                                                    break;
                                                }
                                                Thread.sleep(100L);
                                            } catch (Exception e) {
                                                Thread.sleep(100L);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return unit;
                }
                case 13: {
                    CallOutcome outcome = (CallOutcome) input;
                    if (outcome.failed) {
                        java.lang.Throwable error = outcome.error;
                        java.util.Objects.requireNonNull(error);
                        ErrorReporter.report("DeviceOrientationManager.onDeviceOrientationChanged", error);
                    }
                    return null;
                }
                case 14: {
                    SnippetEvent event = (SnippetEvent) input;
                    // Cases 14 and 16 forward editor events to EditorAutoCompletion helpers and
                    // return their results.
                    return EditorAutoCompletion.onSnippet(event);
                }
                case 15: {
                    EditorFormatEvent event = (EditorFormatEvent) input;
                    return event.isSuccess();
                }
                case 16: {
                    EditorFocusChangeEvent it = (EditorFocusChangeEvent) input;
                    return EditorAutoCompletion.onFocusChange(it);
                }
                case 17: {
                    java.lang.Throwable error = (java.lang.Throwable) input;
                    // Cases 17 and 18 ignore the completion throwable and only write a debug line
                    // when the CXCP tag is loggable.
                    if (PluginHelpers.isDebugLoggable("CXCP")) {
                        android.util.Log.d("CXCP", "setTorchIfRequired: torch control completed");
                    }
                    return unit;
                }
                case 18: {
                    java.lang.Throwable error = (java.lang.Throwable) input;
                    if (PluginHelpers.isDebugLoggable("CXCP")) {
                        android.util.Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed");
                    }
                    return unit;
                }
                case 19: {
                    // Reading MainActivity.requestCode only makes sure MainActivity is
                    // initialized; the value is not returned.
                    int requestCode = MainActivity.requestCode;
                    return unit;
                }
                case 20: {
                    CallOutcome outcome = (CallOutcome) input;
                    if (outcome.failed) {
                        java.lang.Throwable error = outcome.error;
                        java.util.Objects.requireNonNull(error);
                        ErrorReporter.report("Observer.onChanged", error);
                    }
                    return null;
                }
                case 21: {
                    Void value = (Void) input;
                    // Any Void input, whose only possible value is null, maps to the VoidResult
                    // singleton.
                    return VoidResult.INSTANCE;
                }
                case 22: {
                    ((List) input).getClass();
                    return unit;
                }
                case 23: {
                    ((Unit) input).getClass();
                    // Accepts only a non-null Unit and always answers true.
                    return Boolean.TRUE;
                }
                case 24: {
                    ConnectionManager service3 = (ConnectionManager) input;
                    service3.getClass();
                    // The flags and the retry counter are reset before the clients are
                    // disconnected and the streams stopped.
                    service3.active = false;
                    service3.retryCount.set(0);
                    service3.paused = false;
                    service3.reconnecting = false;
                    // All five clients are disconnected with the same shutdownAll reason.
                    PluginHelpers.disconnectClient(service3.statusClient, "shutdownAll");
                    PluginHelpers.disconnectClient(service3.groupsClient, "shutdownAll");
                    PluginHelpers.disconnectClient(service3.logClient, "shutdownAll");
                    PluginHelpers.disconnectClient(service3.modeClient, "shutdownAll");
                    PluginHelpers.disconnectClient(service3.connectionsClient, "shutdownAll");
                    service3.stopStatus();
                    service3.stopGroups();
                    service3.stopLogs();
                    service3.stopConnections();
                    StunTestManager.cancelActiveTest();
                    SessionRegistry.clear();
                    // Pending status and groups are cleared last, after every stream has been
                    // stopped.
                    service3.pendingStatus.set(null);
                    service3.pendingGroups.set(null);
                    return unit;
                }
                case 25: {
                    java.lang.String message = (java.lang.String) input;
                    message.getClass();
                    boolean debug = StatusViewModel.verbose;
                    CapabilityUtil.appendLog(message);
                    return unit;
                }
                case 26: {
                    LanguageDefinitionListBuilder lb = (LanguageDefinitionListBuilder) input;
                    lb.getClass();
                    // Registers three grammars; each language's settings come from a nested
                    // ListCallback (27, 28, and the default branch for lxuri).
                    lb.language("json", new ListCallback(27));
                    lb.language("ini", new ListCallback(28));
                    lb.language("lxuri", new ListCallback(29));
                    return unit;
                }
                case 27: {
                    LanguageDefinitionBuilder b = (LanguageDefinitionBuilder) input;
                    b.getClass();
                    b.setGrammar("sora/json.tmLanguage.json");
                    b.setScopeName("source.json");
                    // Only JSON gets a language configuration file; ini and lxuri set just a
                    // grammar and a scope.
                    b.setLanguageConfiguration("sora/json.language-configuration.json");
                    return unit;
                }
                case 28: {
                    LanguageDefinitionBuilder b = (LanguageDefinitionBuilder) input;
                    b.getClass();
                    b.setGrammar("sora/ini.tmLanguage.json");
                    b.setScopeName("source.ini");
                    return unit;
                }
                default: {
                    LanguageDefinitionBuilder b = (LanguageDefinitionBuilder) input;
                    b.getClass();
                    b.setGrammar("sora/uri.tmLanguage.json");
                    b.setScopeName("source.lxuri");
                    return unit;
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable, including checked ones such as InterruptedException from Thread.sleep
            // or IOException from close, is rethrown as is, without wrapping.
            throw rethrow(throwable);
        }
    }

    /**
     * The ErrorReporter argument is ignored; this constructor behaves exactly like the
     * one-argument one.
     */
    public ListCallback(ErrorReporter analyzer, int caseId) {
        this.caseId = caseId;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown; the
        // RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
