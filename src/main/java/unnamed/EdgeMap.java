/*
 * The outputs of a processing node, by output.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class EdgeMap extends LinkedHashMap<Object, OutputEdge> {
}
