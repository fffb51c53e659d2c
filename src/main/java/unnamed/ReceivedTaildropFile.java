/*
 * A received Taildrop file as its notification knows it: the endpoint tag it arrived on
 * (packageName) and its name in that endpoint's inbox.
 */
package unnamed;

public final class ReceivedTaildropFile {
    public final String packageName;
    public final String fileName;

    public ReceivedTaildropFile(String packageName, String fileName) {
        this.packageName = packageName;
        this.fileName = fileName;
    }
}
