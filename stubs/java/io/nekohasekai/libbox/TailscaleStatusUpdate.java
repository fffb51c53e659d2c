/*
 * Stands in for the gomobile binding's TailscaleStatusUpdate: the status of every Tailscale endpoint
 * of the config.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class TailscaleStatusUpdate {
    final List<TailscaleEndpointStatus> endpoints = new ArrayList<>();

    TailscaleStatusUpdate() {
    }

    public TailscaleEndpointStatusIterator endpoints() {
        return Iterators.tailscaleEndpoints(endpoints);
    }
}
