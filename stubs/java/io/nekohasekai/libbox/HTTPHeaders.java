/*
 * Stands in for the gomobile binding's HTTPHeaders: request headers that the app hands to the core
 * for a URL fetch or a connection test, in the order added.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class HTTPHeaders {
    final List<String[]> pairs = new ArrayList<>();

    public HTTPHeaders() {
    }

    public void add(String key, String value) {
        pairs.add(new String[]{key, value == null ? "" : value});
    }
}
