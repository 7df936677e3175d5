/*
 * Presents a HashMapBuilder as a mutable set: its entries when arity is 0 and its keys otherwise.
 * Reads, clear and removals go straight through to the map, so changes show up on both sides,
 * while add is rejected in both modes.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapSetView extends BaseMutableSet {
    public final int arity;
    public final HashMapBuilder map;

    public MapSetView(int i, HashMapBuilder map) {
        this.arity = i;
        this.map = map;
    }

    @Override
    public final int itemCount() {
        switch (this.arity) {
            case 0:
                // Both modes report the map's entry count, since the key set and the entry set
                // have the same size.
                return this.map.entryCount;
            default:
                return this.map.entryCount;
        }
    }

    @Override
    public final boolean add(Object obj) {
        // Adding is refused in both modes with UnsupportedOperationException; in mode 0 a
        // non-entry argument fails first with ClassCastException.
        switch (this.arity) {
            case 0: {
                Map.Entry entry = (Map.Entry) obj;
                throw new UnsupportedOperationException();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.arity) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.arity) {
            case 0:
                // An entry matches when the map holds its key with an equal value. A null value
                // counts only if the key is present: (k, null) matches only when get(k) is null
                // and containsKey(k) is true.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    HashMapBuilder map = this.map;
                    Object obj2 = map.get(key);
                    if (obj2 != null) {
                        return obj2.equals(entry.getValue());
                    }
                    if (entry.getValue() == null && map.containsKey(entry.getKey())) {
                        return true;
                    }
                }
                return false;
            default:
                return this.map.containsKey(obj);
        }
    }

    @Override
    public final Iterator iterator() {
        HashMapBuilder map;
        switch (this.arity) {
            case 0:
                return new EntryIterator(this.map);
            default:
                map = this.map;
                // The key iterator is handed eight freshly built cursors.
                TrieCursor[] cursors = new TrieCursor[8];
                for (int i = 0; i < 8; i++) {
                    cursors[i] = new TrieKeyCursor(1);
                }
                return new KeyIterator(map, cursors);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        HashMapBuilder map;
        switch (this.arity) {
            case 0:
                if (obj instanceof Map.Entry) {
                    map = this.map;
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    Object obj2 = entry.getValue();
                    // Returns whatever map.remove(key, value) reports; a non-entry argument
                    // returns false without touching the map.
                    return map.remove(key, obj2);
                }
                return false;
            default:
                map = this.map;
                // The result comes from containsKey rather than from remove, so a key mapped to
                // null still reports true.
                if (!map.containsKey(obj)) {
                    return false;
                }
                map.remove(obj);
                return true;
        }
    }
}
