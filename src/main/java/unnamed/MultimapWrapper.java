/*
 * Wraps a list-valued multimap so that values read through get, entries, the entry iterator, the
 * values view and the map view pass through valueTransformer. Keys, size, emptiness and clear go
 * straight to the delegate. put always throws, so new mappings can only be added through the
 * delegate.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultimapWrapper extends BaseMultimap implements ListValuedMultimap {

    public final SoftInputController valueTransformer;
    public final SourceMultimap delegate;


    public MultimapWrapper(SourceMultimap delegate, SoftInputController valueTransformer) {
        super(0);
        // getClass makes a null delegate fail here with a NullPointerException instead of on first
        // use.
        delegate.getClass();
        this.delegate = delegate;
        this.valueTransformer = valueTransformer;
    }

    @Override
    public final void clear() {
        delegate.clear();
    }

    @Override
    public final Map createMap() {
        return new ViewMap(delegate.asMap(), new DispatchLambda(15, this));
    }

    @Override
    public final Collection createValues() {
        return new ValueCollection(0, this);
    }

    @Override
    public final Set createKeySet() {
        // The delegate's own key set is returned, so changes made through it act on the delegate.
        return delegate.keySet();
    }

    @Override
    public final Collection createEntries() {
        Collection collection = this.delegate.entries();
        return new MappedCollection(collection, new EntryMapper(this.valueTransformer, 0));
    }

    @Override
    public final List get(Object key) {
        // The key is handed to the mapper together with valueTransformer for the values listed
        // under it.
        return ListTransforms.transform((List) delegate.get(key), new KeyedValueMapper(valueTransformer, key));
    }

    @Override
    public final Iterator entryIterator() {
        Iterator entries = this.delegate.entries().iterator();
        return new MappedIterator(entries, new EntryMapper(this.valueTransformer, 1));
    }

    @Override
    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public final boolean put(Object obj, Object obj2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        // Removal goes through the transformed list view for obj, and the result is whatever that
        // view's remove reports.
        return get(obj).remove(obj2);
    }

    @Override
    public final int size() {
        return delegate.size();
    }
}
