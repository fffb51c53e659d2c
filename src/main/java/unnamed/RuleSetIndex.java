/*
 * Indexes RuleMatchers by MatchType for one RuleSource. Matchers for the given types are built at
 * construction and kept only if their table is non-empty; getMatcher builds other types on first
 * request and caches them. DEFAULT starts with no matchers because its type set is empty.
 */
package unnamed;

public final class RuleSetIndex {
    public static final RuleSetIndex DEFAULT = new RuleSetIndex(RuleSource.DEFAULT, 1, EmptyEntries.INSTANCE);
    public final RuleSource source;
    public final int threshold;
    public final java.util.LinkedHashMap eagerMatchers;
    public final java.util.LinkedHashMap lazyMatchers;

    public RuleSetIndex(RuleSource source, int gram, java.util.Set types) {
        this.source = source;
        this.threshold = gram;
        this.eagerMatchers = new java.util.LinkedHashMap();
        this.lazyMatchers = new java.util.LinkedHashMap();
        for (Object type : types) {
            MatchType matchType = (MatchType) type;
            RuleQuery repo = new RuleQuery(this.source, matchType);
            RuleMatcher matcher = new RuleMatcher(repo, this.threshold);
            java.util.ArrayList hitList = new java.util.ArrayList(matcher.table.keySet());
            // A type whose matcher table has no keys is dropped here, so getMatcher returns null
            // for it if it is eager.
            if (!hitList.isEmpty()) {
                this.eagerMatchers.put(matchType, matcher);
            }
        }
        this.eagerMatchers.keySet();
    }

    public final RuleMatcher getMatcher(MatchType type) {
        if (type.isEager()) {
            return (RuleMatcher) this.eagerMatchers.get(type);
        }
        Object cached = this.lazyMatchers.get(type);
        if (cached == null) {
            // A lazy type gets a matcher only when CapabilityUtil.matchesAny accepts it against
            // the eager keys. Otherwise null is stored, and because get cannot tell a stored null
            // from a missing key, such a type is checked again on every call.
            if (CapabilityUtil.matchesAny(type, this.eagerMatchers.keySet())) {
                RuleQuery repo = new RuleQuery(this.source, type);
                cached = new RuleMatcher(repo, this.threshold);
            } else {
                cached = null;
            }
            this.lazyMatchers.put(type, cached);
        }
        return (RuleMatcher) cached;
    }
}
