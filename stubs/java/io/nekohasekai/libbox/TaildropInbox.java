/*
 * Stands in for the gomobile binding's TaildropInbox: the files of one Tailscale endpoint's Taildrop
 * inbox, finished and in progress.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class TaildropInbox {
    String endpointTag = "";
    final List<TaildropFile> files = new ArrayList<>();
    final List<TaildropReceivingFile> receiving = new ArrayList<>();

    TaildropInbox() {
    }

    public String getEndpointTag() {
        return endpointTag;
    }

    public TaildropFileIterator files() {
        return Iterators.taildropFiles(files);
    }

    public TaildropReceivingFileIterator receiving() {
        return Iterators.taildropReceiving(receiving);
    }
}
