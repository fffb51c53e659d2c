/*
 * Stands in for the gomobile binding's OpenConnectFormValues (made by
 * Libbox.newOpenConnectFormValues): the values a user typed into an authentication form, by
 * submission key.
 */
package io.nekohasekai.libbox;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OpenConnectFormValues {
    final Map<String, String> values = new LinkedHashMap<>();

    OpenConnectFormValues() {
    }

    public void add(String key, String value) {
        values.put(key, value == null ? "" : value);
    }
}
