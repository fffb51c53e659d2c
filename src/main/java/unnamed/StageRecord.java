/*
 * One recorded stage of a connection test: its id and parent id (0 or its own id for a top-level
 * stage), kind (route, group, dial, dns, ...), subject, result code, error text and attributes.
 * attr reads one attribute by key.
 */
package unnamed;

import java.util.List;

public final class StageRecord {
    public final int id;
    public final int parent;
    public final String kind;
    public final String subject;
    public final String errorMessage;
    public final List<StageAttr> attrs;

    public StageRecord(int id, int parent, String kind, String subject, int result, String errorMessage, List<StageAttr> attrs) {
        this.id = id;
        this.parent = parent;
        this.kind = kind;
        this.subject = subject;
        this.errorMessage = errorMessage;
        this.attrs = attrs;
    }

    /** The value of the first attribute named key, or "" when there is none. */
    public String attr(String key) {
        for (StageAttr a : attrs) {
            if (a.key.equals(key)) {
                return a.value;
            }
        }
        return "";
    }
}
