/*
 * Configuration of a camera pipe: a is its interop configuration.
 */
package unnamed;

public class pk {
    public wu a;
}
