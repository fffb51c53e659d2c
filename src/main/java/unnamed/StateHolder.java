/*
 * Holds the latest tunnel snapshot that the UI process received from :bg (current), or null
 * before the first one.
 */
package unnamed;

public abstract class StateHolder {
    public static volatile StateSnapshot current;
}
