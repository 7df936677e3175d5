/*
 * Static helpers over anchor lists sorted by location and over groups packed as five ints per
 * entry. Negative anchor locations count back from size, so with size 10 a location of -3 is
 * searched as 7.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public abstract class SparseSpanUtils {
    public static final int binarySearch(final ArrayList anchors, final int target, final int size) {
        int low = 0;
        int high = anchors.size() - 1;
        while (low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) >>> 1, which still gives
            // the right midpoint when the sum overflows int.
            final int mid = low + high >>> 1;
            int location;
            // Negative locations are counted from the end.
            if ((location = ((SlotAnchor) anchors.get(mid)).location) < 0) {
                location += size;
            }
            final int comparison = Equality.compare(location, target);
            if (comparison < 0) {
                low = mid + 1;
            }
            else {
                if (comparison <= 0) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return -(low + 1);
    }

    public static final int countNodes(final int[] groups, final int index) {
        // For entry 2 this reads words 11 and 14; a word 11 of 0x30000000 shifts to 3, whose bit
        // count is 2, and word 14 is added to that.
        return Integer.bitCount(groups[index * 5 + 1] >> 28) + groups[index * 5 + 4];
    }

    /**
     * Turns a miss into its insertion point, so -3 from binarySearch becomes 2; a hit returns the
     * found index.
     */
    public static final int findInsertIndex(final ArrayList anchors, final int target, final int size) {
        final int binarySearch = binarySearch(anchors, target, size);
        if (binarySearch >= 0) {
            return binarySearch;
        }
        return -(binarySearch + 1);
    }

    public static final void setIndexBits(final int index, final int value, final int[] groups) {
        // Keeps the top six flag bits and replaces the rest.
        groups[index * 5 + 1] = value | groups[index * 5 + 1] & 0xFC000000;
    }

    public static final void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }
}
