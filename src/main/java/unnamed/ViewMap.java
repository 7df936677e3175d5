/*
 * Map view with two modes chosen by the constructor. Mode 0 wraps a backing map and a value
 * transformer: get, remove and iteration pass values through the transformer, while key and size
 * queries go straight to the backing map. Mode 1 wraps a MapStore and a collection: lookups accept
 * only KeyRef keys found in the store's nodes, size is the node count, iteration walks the
 * collection, and the remaining operations fall back to AbstractMap.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ViewMap extends AbstractMap {
    public final int mode;
    public final Object source;
    public final Object transformer;

    public ViewMap(Map source, ValueTransformer transformer) {
        this.mode = 0;
        // A null source fails here, before any field is set.
        source.getClass();
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public void clear() {
        switch (this.mode) {
            case 0:
                ((Map) this.source).clear();
                return;
            default:
                drain();
                return;
        }
    }

    @Override
    public final boolean containsKey(Object obj) {
        switch (this.mode) {
            case 0:
                return ((Map) this.source).containsKey(obj);
            default:
                // In mode 1 a key counts as present only when get finds a non-null value for it.
                return get(obj) != null;
        }
    }

    @Override
    public final Set entrySet() {
        return new EntrySetView(this, 1);
    }

    @Override
    public final Object get(Object obj) {
        switch (mode) {
            case 0: {
                Map map = (Map) this.source;
                Object value = map.get(obj);
                // containsKey tells a key mapped to null from a missing key, so stored nulls still
                // go through the transformer, while missing keys return null.
                return value != null || map.containsKey(obj) ? ((ValueTransformer) this.transformer).transform(value) : null;
            }
            default: {
                Object transform = null;
                if (obj instanceof KeyRef) {
                    KeyRef keyRef = (KeyRef) obj;
                    MapNode mapNode = (MapNode) ((MapStore) transformer).nodes.get(keyRef.id);
                    // The node is used only if its stored key equals the lookup key, so a matching
                    // id with a different key gives null.
                    if (mapNode != null && mapNode.key.equals(keyRef)) {
                        transform = mapNode.value;
                    }
                }
                return transform;
            }
        }
    }

    @Override
    public Set keySet() {
        switch (this.mode) {
            case 0:
                return ((Map) this.source).keySet();
            default:
                return super.keySet();
        }
    }

    @Override
    public Object remove(Object obj) {
        switch (this.mode) {
            case 0: {
                Map map = (Map) this.source;
                // Only a present key is removed and its value transformed; otherwise null is
                // returned and the map is left untouched.
                return map.containsKey(obj) ? ((ValueTransformer) this.transformer).transform(map.remove(obj)) : null;
            }
            default:
                return super.remove(obj);
        }
    }

    @Override
    public final int size() {
        switch (this.mode) {
            case 0:
                return ((Map) this.source).size();
            default:
                return ((MapStore) this.transformer).nodes.size();
        }
    }

    @Override
    public Collection values() {
        switch (this.mode) {
            case 0:
                return new ValueCollection(this);
            default:
                return super.values();
        }
    }

    public ViewMap(MapStore behavior, Collection elements) {
        this.mode = 1;
        this.transformer = behavior;
        this.source = elements;
    }

    /**
     * clear in mode 1 ends up here, handing the iterator to CollectionUtils2.exhaust.
     */
    public final void drain() {
        CollectionUtils2.exhaust(iterator());
    }

    public final Iterator iterator() {
        switch (mode) {
            case 0:
                return new MappedIterator(((Map) this.source).entrySet().iterator(), new EntryMapper((ValueTransformer) this.transformer, 1));
            default:
                return ((Iterable) this.source).iterator();
        }
    }
}
