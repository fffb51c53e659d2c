/*
 * Two objects held together: a method call's name and arguments, or a channel and its handler.
 * systemCursors is the shared table of cursor names to system pointer-icon types, built on first
 * use.
 */
package unnamed;

public final class PairHolder {
    public static SmallMap systemCursors;

    public final Object first;
    public final Object second;

    public PairHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
