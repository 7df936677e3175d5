package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class OnResultComparator extends m32 implements Serializable {
    public final KeyFunction keyExtractor;
    public final m32 comparator;

    public OnResultComparator(KeyFunction keyExtractor, m32 comparator) {
        super(0);
        this.keyExtractor = keyExtractor;
        this.comparator = comparator;
    }

    @Override public int compare(Object left, Object right) {
        KeyFunction kcc = keyExtractor;
        // The key function runs once per side on every comparison, so a costly extractor is paid
        // twice per compare call.
        Object ek = kcc.apply(left);
        Object ek2 = kcc.apply(right);
        return comparator.compare(ek, ek2);
    }

    @Override public boolean equals(Object object) {
        if (object == this) return true;
        if (object instanceof OnResultComparator) {
            OnResultComparator that = (OnResultComparator) object;
            return keyExtractor.equals(that.keyExtractor) && comparator.equals(that.comparator);
        }
        return false;
    }

    @Override public int hashCode() {
        Object[] objectArray = new Object[2];
        objectArray[0] = keyExtractor;
        objectArray[1] = comparator;
        return Arrays.hashCode(objectArray);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text puts the comparator first; for example, a comparator printing as natural with a
        // key printing as length gives natural.onResultOf(length).
        sb.append(comparator);
        sb.append(".onResultOf(");
        return sb.append(keyExtractor).append(")").toString();
    }
}
