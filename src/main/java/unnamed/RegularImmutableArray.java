/*
 * Immutable indexed collection backed by an array in which only the first length slots count as
 * elements. Callers that read the backing array directly must stay between arrayStart and
 * arrayEnd.
 */
package unnamed;

import java.util.Objects;

public final class RegularImmutableArray extends ImmutableCollectionBase {
    public static final RegularImmutableArray EMPTY = new RegularImmutableArray(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableArray(Object[] objArr, int i) {
        super(0);
        this.elements = objArr;
        this.length = i;
    }

    @Override
    public final int copyInto(Object[] objArr) {
        // Copies the first length elements to the start of the destination and returns the count,
        // so the destination needs at least length slots.
        System.arraycopy(this.elements, 0, objArr, 0, this.length);
        return this.length;
    }

    @Override
    public final Object get(int i) {
        // Indices at or past length are rejected even when the array is longer, and a null slot
        // fails requireNonNull.
        IndexChecks.checkElementIndex(i, this.length);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final Object[] backingArray() {
        return this.elements;
    }

    @Override
    public final int arrayStart() {
        return 0;
    }

    @Override
    public final int arrayEnd() {
        return this.length;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
