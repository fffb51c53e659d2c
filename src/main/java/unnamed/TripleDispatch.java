/*
 * A three-argument callback selected by kind, acting on a stored target. Kind 0 builds a channel
 * select action from the first and third arguments. The other kinds run a cleanup step on the
 * target and return Unit.
 */
package unnamed;

import kotlin.Unit;

public final class TripleDispatch implements ReflectedType03 {
    public final int kind;
    public final Object target;

    /**
     * The continuation argument is not stored. Only the job is kept, under kind 2.
     */
    public TripleDispatch(Job2 job2, OwnedContinuation continuationWrapper2) {
        this.kind = 2;
        this.target = job2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                Channel channel = (Channel) this.target;
                Selector selector = (Selector) obj;
                return new ChannelSelectAction(obj3, channel, selector);
            case 1:
                ServiceCall serviceCall = (ServiceCall) this.target;
                Throwable callError = (Throwable) obj;
                Element callContext = (Element) obj3;
                serviceCall.invoke(callError);
                break;
            case 2:
                Job2 job2 = (Job2) this.target;
                Throwable th = (Throwable) obj;
                Unit jobUnit = (Unit) obj2;
                Element element = (Element) obj3;
                // The owner is cleared before unlock is called, so the lock never ends up released
                // while an owner is still recorded.
                Job2.OWNER.set(job2, null);
                job2.unlock(null);
                break;
            default:
                PermitHolder permitHolder = (PermitHolder) this.target;
                Throwable permitError = (Throwable) obj;
                Unit permitUnit = (Unit) obj2;
                Element permitContext = (Element) obj3;
                // Any kind above 2 is treated as a PermitHolder whose permit is released.
                permitHolder.release();
                break;
        }
        return Unit.INSTANCE;
    }

    public TripleDispatch(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
