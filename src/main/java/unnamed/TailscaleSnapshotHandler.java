/*
 * Takes the first Tailscale status update of a one-shot subscription: the endpoints, each as the
 * map AppLog.tailscaleStatusToMap makes, go into captured and done is counted down. An error
 * only releases the waiter, leaving captured as it was.
 */
package unnamed;

import io.nekohasekai.libbox.TailscaleEndpointStatus;
import io.nekohasekai.libbox.TailscaleEndpointStatusIterator;
import io.nekohasekai.libbox.TailscaleStatusHandler;
import io.nekohasekai.libbox.TailscaleStatusUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class TailscaleSnapshotHandler implements TailscaleStatusHandler {
    public final CountDownLatch done;
    public final AtomicReference<List> captured;

    public TailscaleSnapshotHandler(CountDownLatch done, AtomicReference<List> captured) {
        this.done = done;
        this.captured = captured;
    }

    @Override
    public void onError(String message) {
        done.countDown();
    }

    @Override
    public void onStatusUpdate(TailscaleStatusUpdate update) {
        try {
            ArrayList list = new ArrayList();
            TailscaleEndpointStatusIterator endpoints = update != null ? update.endpoints() : null;
            while (endpoints != null && endpoints.hasNext()) {
                TailscaleEndpointStatus status = endpoints.next();
                if (status != null) {
                    list.add(AppLog.tailscaleStatusToMap(status));
                }
            }
            captured.compareAndSet(null, list);
        } finally {
            done.countDown();
        }
    }
}
