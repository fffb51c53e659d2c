/*
 * Stands in for the gomobile binding's OpenConnectAuthFormResponse (made by
 * Libbox.newOpenConnectAuthFormResponse): the answer to an authentication form challenge.
 */
package io.nekohasekai.libbox;

public final class OpenConnectAuthFormResponse {
    final OpenConnectFormValues values;

    OpenConnectAuthFormResponse(OpenConnectFormValues values) {
        this.values = values;
    }
}
