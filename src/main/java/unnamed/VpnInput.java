/*
 * What an attach attempt hands to its follow-up on the main thread: the tunnel snapshot read
 * after attaching (a ProfileSource), or null when the attach failed.
 */
package unnamed;

public final class VpnInput {
    public Object profile;
}
