/*
 * Stands in for the gomobile binding's config answer: the JSON text of the running config or of one
 * of its outbounds.
 */
package io.nekohasekai.libbox;

public final class ConfigContent {
    String content = "";

    ConfigContent() {
    }

    public String content() {
        return content;
    }
}
