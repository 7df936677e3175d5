/*
 * Holds a batch of log requests as one value, with equality, hashing and text form all taken from
 * the wrapped list.
 */
package unnamed;

import java.util.ArrayList;

public final class BatchedLogRequests extends LogRequestBase {
    public final ArrayList logRequests;

    public BatchedLogRequests(ArrayList arrayList) {
        this.logRequests = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogRequestBase)) {
            return false;
        }
        // After the identity check, equality depends only on the two request lists comparing equal
        // element by element.
        return this.logRequests.equals(((BatchedLogRequests) obj).logRequests);
    }

    @Override
    public final int hashCode() {
        return this.logRequests.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "BatchedLogRequest{logRequests=" + String.valueOf(this.logRequests) + "}";
    }
}
