/*
 * Continuation for a suspending checkUrl call: invokeStep stores the resumed value, sets label's
 * top bit to flag resumption, and calls checkUrl again with this continuation.
 */
package unnamed;

import com.zallabex.lxbox.appfunctions.LxBoxAppFunctionService;

public final class ServiceContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final LxBoxAppFunctionService service;

    public ServiceContinuation(LxBoxAppFunctionService lxBoxAppFunctionService, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.service = lxBoxAppFunctionService;
    }

    @Override
    public final Object invokeStep(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.service.checkUrl(null, null, this);
    }
}
