/*
 * Holds the Taildrop settings JSON (ListAndFileHelpers.taildropSettingsFile(), which names the
 * endpoint tags Taildrop is turned off for) once it has been read from its file.
 */
package unnamed;

public final class SettingsCache {
    public static volatile String json;
}
