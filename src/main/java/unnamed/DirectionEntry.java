/*
 * One direction of the routing index: the exit group's tag, its display name, whether it is on,
 * and the exits (outbound tags) it offers.
 */
package unnamed;

import java.util.List;

public final class DirectionEntry {
    public final String tag;
    public final String name;

    public DirectionEntry(String tag, String name, boolean enabled, List<String> exits) {
        this.tag = tag;
        this.name = name;
    }
}
