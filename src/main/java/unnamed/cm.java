/*
 * Builds camera pipes: a(config) makes one from its configuration.
 */
package unnamed;

public final class cm {
    public static am a(wl config) {
        return new am(config);
    }
}
