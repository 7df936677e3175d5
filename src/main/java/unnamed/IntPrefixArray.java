/*
 * Wraps an int array with a logical size, giving it value equality, hashing and a bracketed text
 * form. Only the first size elements count for get, equals, hashCode and toString. The factories
 * either copy an input array or build one with a leading zero.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class IntPrefixArray implements Serializable {
    /**
     * A shared zero-length instance. copyOf returns it for every empty input instead of
     * allocating.
     */
    public static final IntPrefixArray EMPTY = new IntPrefixArray(new int[0], 0);
    public final int[] values;
    /**
     * Number of leading elements in values that get, equals, hashCode and toString treat as
     * content.
     */
    public final int size;

    /**
     * Does not copy the array. The caller must keep size within the array length and not change
     * the array afterwards if equality and hashing are to stay stable.
     */
    public IntPrefixArray(int[] array, int size) {
        this.values = array;
        this.size = size;
    }

    public static IntPrefixArray copyOf(int[] values) {
        if (values.length == 0) {
            return EMPTY;
        }
        // The copy keeps later changes to the caller's array out of this instance.
        int[] copy = Arrays.copyOf(values, values.length);
        return new IntPrefixArray(copy, copy.length);
    }

    public static IntPrefixArray fromDeltas(int... deltas) {
        // The limit leaves room for the extra leading slot, so deltas.length + 1 cannot overflow
        // an int.
        Checks.checkArgument(deltas.length <= 2147483646, "the total number of elements must fit in an int");
        int[] array = new int[deltas.length + 1];
        array[0] = 0;
        // The values are copied unchanged after the zero, not summed. For example, fromDeltas(3,
        // 5) holds [0, 3, 5].
        System.arraycopy(deltas, 0, array, 1, deltas.length);
        return new IntPrefixArray(array, array.length);
    }

    public final int get(int index) {
        Checks.checkElementIndex(index, this.size);
        return this.values[index];
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof IntPrefixArray) {
                IntPrefixArray value = (IntPrefixArray) obj;
                if (value.size != this.size) {
                    return false;
                }

                // Elements are compared through get, so only indices below size are compared,
                // however long the backing arrays are.
                for (int i = 0; i < this.size; i++) {
                    if (this.get(i) != value.get(i)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 1;

        for (int i = 0; i < this.size; i++) {
            // Uses the same 31-based formula over the first size elements that equals compares, so
            // equal instances hash alike.
            hash = hash * 31 + this.values[i];
        }

        return hash;
    }

    @Override
    public final String toString() {
        if (this.size == 0) {
            return "[]";
        }
        // Reserves about five characters per element as a starting capacity; the builder grows if
        // longer numbers need more.
        StringBuilder builder = new StringBuilder(this.size * 5);
        builder.append('[');
        builder.append(this.values[0]);

        for (int i = 1; i < this.size; i++) {
            builder.append(", ");
            builder.append(this.values[i]);
        }

        builder.append(']');
        return builder.toString();
    }
}
