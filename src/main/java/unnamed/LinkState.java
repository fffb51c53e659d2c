/*
 * State of a link: idle (LinkIdle.INSTANCE), connecting (LinkPending) or up (LinkReady).
 */
package unnamed;

public abstract class LinkState {
}
