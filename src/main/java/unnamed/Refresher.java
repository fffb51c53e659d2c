/*
 * Something that refreshes its state when asked.
 */
package unnamed;

public interface Refresher {
    void refresh();
}
