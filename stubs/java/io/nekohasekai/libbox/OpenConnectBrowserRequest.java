/*
 * Stands in for the gomobile binding's OpenConnectBrowserRequest: a sign-in to complete in a
 * browser, with what to capture from its callback.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OpenConnectBrowserRequest {
    String url = "";
    String finalURL = "";
    final List<String> callbackURLPrefixes = new ArrayList<>();
    final List<String> cookieNames = new ArrayList<>();
    final List<String> headerNames = new ArrayList<>();

    OpenConnectBrowserRequest() {
    }

    public String getURL() {
        return url;
    }

    public String getFinalURL() {
        return finalURL;
    }

    public StringIterator callbackURLPrefixes() {
        return Iterators.strings(callbackURLPrefixes);
    }

    public StringIterator cookieNames() {
        return Iterators.strings(cookieNames);
    }

    public StringIterator headerNames() {
        return Iterators.strings(headerNames);
    }
}
