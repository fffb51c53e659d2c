/*
 * Ends a background pass from the main thread: kind 1 is the nine-minute timeout of a pass, kind
 * 0 the follow-up five seconds after the system stopped the job. Both finish the pass; finishPass
 * does nothing when the pass has already ended.
 */
package unnamed;

import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

public final class ServiceRunnable implements Runnable {
    public final BackgroundUpdateJobService service;

    public ServiceRunnable(BackgroundUpdateJobService service, int kind) {
        this.service = service;
    }

    @Override
    public void run() {
        service.finishPass();
    }
}
