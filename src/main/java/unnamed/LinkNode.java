/*
 * One node of a singly linked chain: its value and the next node.
 */
package unnamed;

public final class LinkNode {
    public Object value;
    public LinkNode next;

    public LinkNode(int kind, boolean unused) {
    }
}
