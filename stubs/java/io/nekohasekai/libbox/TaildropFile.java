/*
 * Stands in for the gomobile binding's TaildropFile: a received file waiting in a Taildrop inbox.
 */
package io.nekohasekai.libbox;

public final class TaildropFile {
    String name = "";
    long size = 0;
    String senderID = "";
    String senderName = "";
    long modifiedAt = 0;

    TaildropFile() {
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }
}
