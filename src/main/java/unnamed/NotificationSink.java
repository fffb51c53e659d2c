/*
 * What a received-file notification shows besides the file's name: who sent it and its size in
 * bytes (-1 when not known). It is kept with the notification's task, so the notification can be
 * posted again the same way (for example with an error line after a failed delete).
 */
package unnamed;

public final class NotificationSink {
    public final String senderName;
    public final long size;

    public NotificationSink(String senderName, long size) {
        this.senderName = senderName;
        this.size = size;
    }
}
