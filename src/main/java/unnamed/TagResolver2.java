/*
 * Maps a list of tags to numeric tag ids and hands out an Engine. Both values come from LazyValue
 * holders that the constructor builds from a TagResolverLoader with mode 0 (engine) and mode 1
 * (tag-id map).
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class TagResolver2 {
    public final Prefs prefs;
    public final Repository repository;
    public final ApiClient apiClient;
    public final Prefs prefs2;
    public final LazyValue engineLazy;
    public final LazyValue tagIdsLazy;

    public TagResolver2(Prefs prefs, Repository repository, ApiClient apiClient, Prefs prefs2) {
        this.prefs = prefs;
        this.repository = repository;
        this.apiClient = apiClient;
        this.prefs2 = prefs2;
        TagResolverLoader engineLoader = new TagResolverLoader(this, 0);
        this.engineLazy = new LazyValue(engineLoader);
        TagResolverLoader tagIdsLoader = new TagResolverLoader(this, 1);
        this.tagIdsLazy = new LazyValue(tagIdsLoader);
    }

    public final Engine getEngine() {
        Object obj = this.engineLazy.getValue();
        // getClass throws NullPointerException if the holder yields null, so a missing engine
        // fails here instead of being returned.
        obj.getClass();
        return (Engine) obj;
    }

    public final LinkedHashSet resolveTags(List list) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (Tag tag : (List<Tag>) list) {
            // The map comes from the tag-id holder and is fetched again for every tag.
            TagId tagId = (TagId) ((Map) this.tagIdsLazy.getValue()).get(tag);
            // Tags with no map entry are skipped. An empty list gives an empty set, and the set
            // keeps the order in which tags were first met.
            if (tagId != null) {
                int id = tagId.id;
                linkedHashSet.add(new TagId(id));
            }
        }
        return linkedHashSet;
    }
}
