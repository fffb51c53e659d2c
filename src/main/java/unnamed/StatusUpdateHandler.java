/*
 * Receives the OpenConnect status stream for one subscription of an OpenConnectManager. Updates
 * of a subscription that has since been replaced (generation no longer current) are dropped;
 * otherwise the endpoints become maps, the sign-in challenges are synced and the new state is
 * published.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.OpenConnectEndpointStatus;
import io.nekohasekai.libbox.OpenConnectEndpointStatusIterator;
import io.nekohasekai.libbox.OpenConnectStatusHandler;
import io.nekohasekai.libbox.OpenConnectStatusUpdate;

import java.util.ArrayList;
import java.util.Map;

public final class StatusUpdateHandler implements OpenConnectStatusHandler {
    public final OpenConnectManager manager;
    public final int generation;

    public StatusUpdateHandler(OpenConnectManager manager, int generation) {
        this.manager = manager;
        this.generation = generation;
    }

    @Override
    public void onError(String message) {
        Log.w("BoxCommandClient", "openconnect status error (gen=" + generation + "): " + message);
    }

    @Override
    public void onStatusUpdate(OpenConnectStatusUpdate update) {
        if (generation != manager.generation.get() || update == null) {
            return;
        }
        try {
            ArrayList<Map<String, Object>> endpoints = new ArrayList<>();
            OpenConnectEndpointStatusIterator it = update.endpoints();
            while (it != null && it.hasNext()) {
                OpenConnectEndpointStatus status = it.next();
                if (status != null) {
                    endpoints.add(OpenConnectManager.statusToMap(manager, status));
                }
            }
            manager.endpoints = endpoints;
            OpenConnectManager.syncChallenges(manager, endpoints);
            manager.statePublisher.enqueue(manager.buildState());
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "openconnect onStatusUpdate failed: " + e.getClass().getSimpleName());
        }
    }
}
