/*
 * The Taildrop screens' model builder: factory does the work, buildModel is its entry point for
 * the clip screen (TaildropClipTask).
 */
package unnamed;

import java.util.List;
import java.util.Set;

public final class TaildropModels {
    public static final ModelFactory factory = new ModelFactory();

    /** The clip screen's model from the endpoint maps (null when no snapshot) and the off tags. */
    public static TaildropClipModel buildModel(List endpoints, Set offTags) {
        return factory.build(endpoints, offTags);
    }
}
