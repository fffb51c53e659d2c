/*
 * What a buffered flow or channel does when its buffer is full: suspend the sender, drop the oldest
 * buffered value, or drop the new one.
 */
package unnamed;

public enum OverflowPolicy {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
