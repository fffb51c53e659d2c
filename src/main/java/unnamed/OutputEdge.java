/*
 * One output of a processing node; dispose releases what it holds.
 */
package unnamed;

public interface OutputEdge {
    void dispose();
}
