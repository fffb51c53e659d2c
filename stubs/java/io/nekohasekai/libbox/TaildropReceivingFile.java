/*
 * Stands in for the gomobile binding's TaildropReceivingFile: a file still being received.
 */
package io.nekohasekai.libbox;

public final class TaildropReceivingFile {
    String name = "";
    long size = 0;
    long receivedBytes = 0;
    String senderID = "";
    String senderName = "";

    TaildropReceivingFile() {
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getSenderName() {
        return senderName;
    }
}
