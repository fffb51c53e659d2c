/*
 * Read-only indexed list view over the groups of a java.util.regex Matcher held in a CallTable,
 * where index 0 is the whole match.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatchGroups extends AbstractIndexedList {
    public final CallTable matcher;

    @Override
    public final int getSize() {
        // groupCount does not count group 0, hence the +1; a pattern with two groups gives a size
        // of 3.
        return ((Matcher) this.matcher.matcher).groupCount() + 1;
    }

    @Override
    public final boolean contains(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        return super.contains((String) value);
    }

    @Override
    public final Object get(int index) {
        String group = ((Matcher) this.matcher.matcher).group(index);
        // A group that took no part in the match yields an empty string instead of null.
        return group != null ? group : "";
    }

    @Override
    public final int indexOf(Object value) {
        if (!(value instanceof String)) {
            return -1;
        }
        return super.indexOf((String) value);
    }

    @Override
    public final int lastIndexOf(Object value) {
        if (!(value instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) value);
    }

    public MatchGroups(CallTable matcher) {
        super(0);
        this.matcher = matcher;
    }
}
