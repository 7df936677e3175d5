/*
 * Immutable Map.Entry whose behavior is chosen by kind. For kind 0, equals accepts any Map.Entry
 * whose key and value match by Equality.equal, hashCode is the key hash XOR the value hash with
 * null counting as 0, and toString gives key=value, following the Map.Entry contract. For other
 * kinds those three methods fall back to Object's identity versions. setValue throws
 * UnsupportedOperationException for every kind.
 */
package unnamed;

import java.util.Map;

public class ReadOnlyMapEntry implements java.util.Map.Entry, MarkerList {

    public final int kind;
    public final Object key;
    public final Object value;

    public ReadOnlyMapEntry(Object key, int kind, Object value) {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        switch (this.kind) {
            case 0:
                {
                    Map.Entry var2;
                    if (other instanceof Map.Entry) {
                        var2 = (Map.Entry) other;
                    } else {
                        var2 = null;
                    }
                    // Reads the value through getValue, so a subclass overriding it is compared by
                    // its own value.
                    return var2 != null && Equality.equal(var2.getKey(), this.key) && Equality.equal(var2.getValue(), this.getValue());
                }
            default:
                return super.equals(other);
        }
    }

    @Override
    public final Object getKey() {
        switch (this.kind) {
            case 0:
                return this.key;
            default:
                return this.key;
        }
    }

    @Override
    public Object getValue() {
        switch (this.kind) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 0:
                {
                    // Example: key "a" (hash 97) with a null value hashes to 97 ^ 0 = 97, matching
                    // any equal entry that follows the same contract.
                    int hash = (this.key != null) ? this.key.hashCode() : 0;
                    Object currentValue = getValue();
                    hash = hash ^ (currentValue != null ? currentValue.hashCode() : 0);
                    return hash;
                }
            default:
                return super.hashCode();
        }
    }

    @Override
    public Object setValue(Object novalue) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return this.key + "=" + getValue();
            default:
                return super.toString();
        }
    }
}
