/*
 * Describes one entry offered to an entry filter.
 */
package unnamed;

public interface EntryDescriptor {
}
