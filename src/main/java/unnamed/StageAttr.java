/*
 * One key/value attribute of a connection test stage (for example action=route or
 * outbound=proxy), with nulls already replaced by empty strings.
 */
package unnamed;

public final class StageAttr {
    public final String key;
    public final String value;

    public StageAttr(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
