/*
 * Serves the text-processing channel: the text actions other apps offer, and running one on a text.
 */
package unnamed;

import java.util.Map;

public interface TextProcessor {
    Map queryTextActions();

    void processTextAction(String text, String actionId, boolean readOnly, MethodResult result);
}
