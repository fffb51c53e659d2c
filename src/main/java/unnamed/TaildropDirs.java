/*
 * Holds the Taildrop directory mapping JSON (tag -> directory) once it has been read from its file.
 */
package unnamed;

public final class TaildropDirs {
    public static volatile String cachedJson;
}
