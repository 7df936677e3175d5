/*
 * Concrete IndexedBase that pairs an index with a value and adds nothing.
 */
package unnamed;

public final class IndexedValue extends IndexedBase {
    public IndexedValue(int index, Object value) {
        super(index, value);
    }
}
