/*
 * One successful find of a regex over an input: the matcher, positioned on the match, and the
 * input it ran over. groupValues lists the text of each group, group 0 being the whole match.
 */
package unnamed;

import java.util.regex.Matcher;

public final class RegexMatch {
    public final Matcher matcher;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }

    public GroupList groupValues() {
        return new GroupList(matcher);
    }
}
