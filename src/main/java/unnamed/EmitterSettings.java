/*
 * Whether events are emitted at all (active); on by default.
 */
package unnamed;

public final class EmitterSettings {
    public static volatile boolean active = true;
}
