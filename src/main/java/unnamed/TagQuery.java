/*
 * Asks for the tags of one section of the tunnel snapshot: key names the section, whose "items"
 * list holds maps with a "tag" each.
 */
package unnamed;

public final class TagQuery {
    public final String key;

    public TagQuery(String key) {
        this.key = key;
    }
}
