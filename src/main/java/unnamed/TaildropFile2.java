/*
 * A received Taildrop file as its notification knows it: the endpoint tag it arrived on
 * (packageName) and its name in that endpoint's inbox.
 */
package unnamed;

public final class TaildropFile2 {
    public final String packageName;
    public final String fileName;

    public TaildropFile2(String packageName, String fileName) {
        this.packageName = packageName;
        this.fileName = fileName;
    }
}
