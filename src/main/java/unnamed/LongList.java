package unnamed;

import java.util.Arrays;

public final class LongList {
    public int size;
    public long[] elements;

    public LongList(int initialCapacity) {
        // A zero capacity shares EmptyArrays.a instead of allocating; the first add that finds it
        // too short replaces it with a copy.
        this.elements = initialCapacity == 0 ? EmptyArrays.a : new long[initialCapacity];
    }

    public final void add(long element) {
        int minCapacity = this.size + 1;
        long[] values = this.elements;
        int length = values.length;
        if (length < minCapacity) {
            // The new length is the larger of size+1 and 1.5 times the old length. For example,
            // length 4 grows to 6, while length 1 grows only to 2.
            length = Math.max(minCapacity, (length * 3) / 2);
            values = Arrays.copyOf(values, length);
            this.elements = values;
        }
        values[this.size] = element;
        this.size++;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof LongList)) {
            return false;
        }
        LongList longList = (LongList) other;
        int otherSize = longList.size;
        int size = this.size;
        if (otherSize != size) {
            return false;
        }
        long[] values = this.elements;
        long[] otherValues = longList.elements;
        MatchRange range = RangeUtils.h(0, size);
        int start = range.d;
        int end = range.e;
        // The loop walks from range.d to range.e inclusive. It returns false at the first mismatch
        // and true once the element at range.e matches; a range whose start is past its end counts
        // as equal.
        if (start <= end) {
            while (values[start] == otherValues[start]) {
                if (start == end) {
                    return true;
                }
                start++;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long[] values = this.elements;
        int count = this.size;
        int hash = 0;
        for (int index = 0; index < count; index += 1) {
            long element = values[index];
            // Each element hash is multiplied by 31 and added, with no running multiplier, so the
            // result ignores order: [1, 2] and [2, 1] both give 31 + 62 = 93.
            hash += Long.hashCode(element) * 31;
        }
        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        StringBuilder sb2 = sb;
        long[] values = this.elements;
        int count = this.size;
        int index = 0;
        while (index < count) {
            long item = values[index];
            int current = index;
            index += 1;
            if (current == -1) {
                sb2.append((CharSequence) "...");
                return sb.toString();
            }
            // A separator goes before every element except the first; for example, size 2 holding
            // 5 and 7 prints [5, 7].
            if (current != 0) {
                sb2.append((CharSequence) ", ");
            }
            sb2.append(item);
        }
        sb2.append((CharSequence) "]");
        return sb.toString();
    }
}
