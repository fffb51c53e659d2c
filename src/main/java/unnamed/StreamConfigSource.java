/*
 * Gives a camera's stream configurations (sizes, formats, frame durations).
 */
package unnamed;

public interface StreamConfigSource {
}
