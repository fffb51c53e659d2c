/*
 * One exit group (direction) of the running core as RouteCheck reads it: its tag, the member it
 * has selected, its member tags (itemsComplete is false when the core listed fewer than it has),
 * and whether a member can be selected by hand (false for a group that picks automatically).
 */
package unnamed

class OutboundGroup(
    tag: String,
    @JvmField val selected: String,
    @JvmField val members: List<String>,
    itemsComplete: Boolean,
    @JvmField val selectable: Boolean,
)
