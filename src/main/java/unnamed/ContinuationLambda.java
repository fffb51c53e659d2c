/*
 * One suspend lambda class serves seven behaviours, chosen by variant. invoke copies itself
 * through create with the receiver stored in input, then runs invokeSuspend on the copy with
 * Unit. Variants 0, 1, 3 and 5 test a LinkState, 4 tests a CoroutineState, 6 tests a
 * SubscriptionCommand, and 2 initializes the box library. The copy keeps the same variant, so
 * create and invokeSuspend must map each variant to the same branch; any variant above 5 falls to
 * the default branches, which create stores as 6.
 */
package unnamed;

import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;

import java.util.Set;
import kotlin.Unit;

public final class ContinuationLambda extends SuspendLambda implements Function2 {
    public Object input;
    public final int variant;

    public ContinuationLambda(int arity, Continuation continuation, int variant) {
        super(arity, continuation);
        this.variant = variant;
    }

    /**
     * The cast of the receiver shows which input type each variant expects, and a mismatched
     * receiver throws ClassCastException before any work is done. Every branch except 2 returns
     * whatever invokeSuspend returns.
     */
    @Override
    public final Object invoke(Object receiver, Object param) {
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0: {
                LinkState state = (LinkState) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
            case 1: {
                LinkState state = (LinkState) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
            case 2: {
                ContextScope scope = (ContextScope) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, scope);
                // Variant 2 drops the body's result and always hands back Unit.
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                LinkState state = (LinkState) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
            case 4: {
                CoroutineState state = (CoroutineState) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
            case 5: {
                LinkState state = (LinkState) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
            default: {
                SubscriptionCommand state = (SubscriptionCommand) receiver;
                ContinuationLambda lambda = (ContinuationLambda) create((Continuation) param, state);
                return lambda.invokeSuspend(unit);
            }
        }
    }

    /**
     * Builds a fresh instance instead of changing this one, so each invocation gets its own input
     * while this object stays as it was.
     */
    @Override
    public final Continuation create(Continuation continuation, Object input) {
        switch (variant) {
            case 0: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 0);
                lambda.input = input;
                return lambda;
            }
            case 1: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 1);
                lambda.input = input;
                return lambda;
            }
            case 2: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 2);
                lambda.input = input;
                return lambda;
            }
            case 3: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 3);
                lambda.input = input;
                return lambda;
            }
            case 4: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 4);
                lambda.input = input;
                return lambda;
            }
            case 5: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 5);
                lambda.input = input;
                return lambda;
            }
            default: {
                ContinuationLambda lambda = new ContinuationLambda(2, continuation, 6);
                lambda.input = input;
                return lambda;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0: {
                // Every branch passes the resume value through Results.throwOnFailure before it
                // reads input.
                Results.throwOnFailure(result);
                LinkState state = (LinkState) input;
                // Pending or ready gives true; any other LinkState, null included, gives false.
                return (state instanceof LinkPending || state instanceof LinkReady) ? true : false;
            }
            case 1: {
                Results.throwOnFailure(result);
                return (LinkState) input instanceof LinkReady;
            }
            case 2: {
                ContextScope scope = (ContextScope) input;
                Results.throwOnFailure(result);
                Object attempt = null;
                try {
                    // Reading BoxApplication.memoryLimitsMb first makes sure the BoxApplication class is
                    // initialized before initLibbox runs.
                    Set entries = BoxApplication.memoryLimitsMb;
                    AppContextUtils.ensureInitialized();
                    // Success is marked with Unit and any Throwable, errors included, becomes
                    // a FailureWrapper, so nothing thrown by initLibbox leaves this branch.
                    attempt = unit;
                } catch (Throwable error) {
                    attempt = new FailureWrapper(error);
                }
                // A failure is only logged; the branch returns Unit either way.
                Throwable failure = Result.exceptionOrNull(attempt);
                if (failure != null) {
                    Log.e("BoxApplication", "initializeLibbox failed", failure);
                }
                return unit;
            }
            case 3: {
                Results.throwOnFailure(result);
                // Tests by type, so null or any state that is not a LinkIdle gives true.
                return !((LinkState) input instanceof LinkIdle);
            }
            case 4: {
                Results.throwOnFailure(result);
                return !((CoroutineState) input instanceof CompletedState);
            }
            case 5: {
                Results.throwOnFailure(result);
                // Unlike variant 3, this compares against the LinkIdle singleton through
                // equalsNullable instead of by type.
                return !PluginHelpers.equalsNullable((LinkState) input, LinkIdle.INSTANCE);
            }
            default: {
                SubscriptionCommand phase = (SubscriptionCommand) input;
                Results.throwOnFailure(result);
                // Compares by reference against the START constant, giving true for every other
                // command and for null.
                return phase != SubscriptionCommand.START;
            }
        }
    }
}
