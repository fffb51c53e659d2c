/*
 * Coroutine bodies that force-stop the VPN when a core restart (kind 0) or a start (kind 1)
 * outlasts timeoutMs. Each instance captures the generation current when its timer was set, and on
 * firing it acts only if the StatusViewModel is not stopping, is still in the matching state and
 * still carries that generation. A matching timeout records the generation, logs a warning and
 * calls stopWithMessage with a localized alert giving the timeout in whole seconds.
 */
package unnamed;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.vpn.BoxVpnService;
import kotlin.Unit;


public final class CoreTimeoutAction extends SuspendLambda implements Function2 {
    public final int kind;
    public final StatusViewModel service;
    public final int generation;
    public final long timeoutMs;

    public CoreTimeoutAction(StatusViewModel statusViewModel, int generation, long timeoutMs, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.service = statusViewModel;
        this.generation = generation;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        Unit unit = Unit.INSTANCE;
        Continuation continuation = (Continuation) completion;
        // Both kinds bind a fresh copy to the given continuation through f and run its body at
        // once, returning the unit value.
        switch (this.kind) {
            case 0:
                ((CoreTimeoutAction) create(continuation, receiver)).invokeSuspend(unit);
                return unit;
            default:
                ((CoreTimeoutAction) create(continuation, receiver)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object receiver) {
        // The copy keeps kind, service, generation and timeout, so it takes the same branch as
        // this instance.
        switch (this.kind) {
            case 0:
                return new CoreTimeoutAction(this.service, this.generation, this.timeoutMs, continuation, 0);
            default:
                return new CoreTimeoutAction(this.service, this.generation, this.timeoutMs, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                Results.throwOnFailure(result);
                if (!this.service.stopping) {
                    // A restart that has already finished, or a newer one that moved
                    // restartCounter on, turns this timer into a no-op.
                    if (this.service.state == TunnelStatus.Started && this.service.restartCounter.get() == this.generation) {
                        this.service.restartGen = this.generation;
                        StatusViewModel.log("WARN [vpn] core restart did not finish in " + timeoutMs + "ms — force stop");
                        StatusViewModel statusViewModel = this.service;
                        BoxVpnService boxVpnService = statusViewModel.vpnService;
                        // Rounds up to whole seconds: 2500 ms gives (2500 + 999) / 1000 = 3, and
                        // 3000 ms gives 3999 / 1000 = 3.
                        Object[] objArr = {new Integer((int) ((timeoutMs + 999L) / 1000L))};
                        statusViewModel.stopWithMessage(ResourceUtils.getString(boxVpnService, R.string.stop_alert_restart_timeout, objArr), true);
                    }
                }
                return unit;
            }
            default: {
                Unit unit = Unit.INSTANCE;
                Results.throwOnFailure(result);
                if (!this.service.stopping) {
                    if (this.service.state == TunnelStatus.Starting) {
                        StartInfo startInfo = this.service.startInfo;
                        // Compares against the generation held in startInfo, so a timer left from
                        // an earlier start cannot stop a later one.
                        if (this.generation == startInfo.generation) {
                            this.service.startGen = this.generation;
                            StatusViewModel.log("WARN [vpn] core start did not finish in " + timeoutMs + "ms — force stop");
                            StatusViewModel statusViewModel2 = this.service;
                            BoxVpnService boxVpnService2 = statusViewModel2.vpnService;
                            Object[] objArr = {new Integer((int) ((timeoutMs + 999L) / 1000L))};
                            statusViewModel2.stopWithMessage(ResourceUtils.getString(boxVpnService2, R.string.stop_alert_start_timeout, objArr), true);
                        }
                    }
                }
                return unit;
            }
        }
    }
}
