/*
 * Tests FilterEntry objects through accepts, with a shared DEFAULT_INSTANCE.
 */
package unnamed;

public interface EntryFilter {
    public static final DefaultEntryFilter DEFAULT_INSTANCE = new DefaultEntryFilter(3);

    boolean accepts(FilterEntry filterEntry);
}
