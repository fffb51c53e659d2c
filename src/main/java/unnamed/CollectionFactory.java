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
