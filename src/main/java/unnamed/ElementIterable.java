/*
 * Presents one entry of a SparseSpanArray as an Iterable over the following positions inside its
 * span, tied to the array's modification count at creation. Two views are equal only for the same
 * array instance, index and count.
 */
package unnamed;

import java.util.Iterator;

public final class ElementIterable implements CountedCollection, Iterable, MarkerList {

    public final SparseSpanArray table;
    public final int index, expectedModCount;

    public ElementIterable( SparseSpanArray table, int index, int expectedModCount ) {
        this.table = table;
        this.index = index;
        this.expectedModCount = expectedModCount;
    }

    @Override public boolean equals( Object object ) {
        return object instanceof ElementIterable &&
                ((ElementIterable) object).index == index &&
                ((ElementIterable) object).expectedModCount == expectedModCount &&
                ((ElementIterable) object).table == table;
    }
    @Override public int hashCode() {
        return 31 * table.hashCode() + index;
    }

    @Override public Iterator iterator() {
        // A different count means the array changed after this view was made, so iteration is
        // refused.
        if ( table.modCount != expectedModCount ) {
            SparseSpanUtils.throwConcurrentModification();
        }
        table.verifyIndex( index );
        // Entries take five ints each; the end bound is read from the entry's fourth one.
        return new SpanIterator( table, index + 1, table.spans[ index * 5 + 3 ] + index );
    }
}
