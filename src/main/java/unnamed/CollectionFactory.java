/*
 * Makes a new, empty instance of a collection, for code that then fills it.
 */
package unnamed;

/**
 * A procedural interface for creating an instance of a collection.
 */
public interface CollectionFactory {
    /**
     * Creates a new instance of the collection.
     *
     * @return The newly created collection instance
     */
    Object createCollection();
}
