/*
 * Presents a source list through a transform without copying it. Size and emptiness come straight
 * from the source, iteration wraps the source's own list iterator, and range removal clears that
 * span in the source itself.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class MappedListView extends AbstractSequentialList implements Serializable {
    public final List source;
    public final ValueTransform transform;

    public MappedListView(List list, ValueTransform valueTransform) {
        Objects.requireNonNull(list);
        this.source = list;
        this.transform = valueTransform;
    }

    @Override // java.util.AbstractCollection
    public final boolean isEmpty() {
        return this.source.isEmpty();
    }

    @Override // java.util.AbstractSequentialList, java.util.AbstractList, java.util.List
    public final ListIterator listIterator(int i) {
        // The source iterator starts at the requested index, and the wrapping iterator also
        // receives this view.
        return new TransformingListIterator(this, this.source.listIterator(i), 1);
    }

    @Override // java.util.AbstractList
    public final void removeRange(int i, int i2) {
        this.source.subList(i, i2).clear();
    }

    @Override // java.util.AbstractCollection
    public final int size() {
        return this.source.size();
    }
}
