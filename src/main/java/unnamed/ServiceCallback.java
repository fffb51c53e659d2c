/*
 * The task that the bg_update handler runs on the main thread after "passDone": it ends the
 * background pass of its service.
 */
package unnamed;

import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;
import kotlin.Unit;

public final class ServiceCallback implements BoxTask {
    public final BackgroundUpdateJobService service;

    public ServiceCallback(BackgroundUpdateJobService service, int kind) {
        this.service = service;
    }

    @Override
    public Object startConnectionTest() {
        service.finishPass();
        return Unit.INSTANCE;
    }
}
