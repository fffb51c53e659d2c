/*
 * Live view of the values of a BuilderMap: queries, clearing and removals act on the map directly,
 * while add and addAll always throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView extends AbstractCollection implements Collection, CollectionMarker {
    public final BuilderMap map;

    public MapValuesView(BuilderMap backingMap) {
        this.map = backingMap;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        collection.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        BuilderMap backingMap = this.map;
        backingMap.getClass();
        return new BuilderMapIterator(backingMap, 2);
    }

    @Override
    public final boolean remove(Object obj) {
        BuilderMap backingMap = this.map;
        // checkMutable runs before the search. Only the entry at the single index found is
        // removed, and a missing value returns false with the map unchanged.
        backingMap.checkMutable();
        int index = backingMap.indexOfValue(obj);
        if (index < 0) {
            return false;
        }
        backingMap.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection c) {
        c.getClass();
        // Both bulk removals check mutability first and then rely on AbstractCollection, which
        // walks this view's iterator.
        this.map.checkMutable();
        return super.removeAll(c);
    }

    @Override
    public final boolean retainAll(Collection c) {
        c.getClass();
        this.map.checkMutable();
        return super.retainAll(c);
    }

    @Override
    public final int size() {
        return this.map.length;
    }
}
