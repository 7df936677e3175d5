/*
 * SortedSet view over the keys of a SortedMap. Ordering, first, last and the range methods are all
 * answered by the map, and each range view wraps the matching sub-map with the same owner.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet extends KeySet implements SortedSet {
    public final MapOwner owner;

    public SortedKeySet(MapOwner mapOwner, SortedMap sortedMap) {
        super(mapOwner, sortedMap);
        this.owner = mapOwner;
    }

    public SortedMap sortedMap() {
        return (SortedMap) this.map;
    }

    @Override
    public final Comparator comparator() {
        // A null comparator means the keys use natural ordering.
        return sortedMap().comparator();
    }

    @Override
    public final Object first() {
        // Throws NoSuchElementException on an empty map, as firstKey does; last behaves the same
        // way.
        return sortedMap().firstKey();
    }

    @Override // java.util.SortedSet
    public SortedSet headSet(Object obj) {
        // headMap returns a view backed by the map, so the new set follows later changes within
        // its range.
        SortedMap headMap = sortedMap().headMap(obj);
        return new SortedKeySet(this.owner, headMap);
    }

    @Override
    public final Object last() {
        return sortedMap().lastKey();
    }

    @Override // java.util.SortedSet
    public SortedSet subSet(Object obj, Object obj2) {
        SortedMap subMap = sortedMap().subMap(obj, obj2);
        return new SortedKeySet(this.owner, subMap);
    }

    @Override // java.util.SortedSet
    public SortedSet tailSet(Object obj) {
        SortedMap tailMap = sortedMap().tailMap(obj);
        return new SortedKeySet(this.owner, tailMap);
    }
}
