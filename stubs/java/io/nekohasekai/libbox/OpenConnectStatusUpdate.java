/*
 * Stands in for the gomobile binding's OpenConnect status update: the status of every OpenConnect
 * endpoint of the config.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OpenConnectStatusUpdate {
    final List<OpenConnectEndpointStatus> endpoints = new ArrayList<>();

    OpenConnectStatusUpdate() {
    }

    public OpenConnectEndpointStatusIterator endpoints() {
        return Iterators.openConnectEndpoints(endpoints);
    }
}
