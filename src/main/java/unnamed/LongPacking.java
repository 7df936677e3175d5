/*
 * Shifts an int into the upper 32 bits of a long and leaves the lower half zero; for example, 1
 * becomes 4294967296.
 */
package unnamed;

public abstract class LongPacking {
    public static final long toHighLong(int value) {
        int base = PackedIntPairs.base;
        return ((long) value) << 32;
    }
}
