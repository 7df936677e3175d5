/*
 * Immutable value holding a direction, an integer offset and a selectable id; equals compares all
 * three fields, and hashCode uses the same three, so equal instances hash alike.
 */
package unnamed;

public final class AnchorInfo {

    public final AnchorDirection direction;

    public final int offset;

    public final long selectableId;

    public AnchorInfo(AnchorDirection anchorDirection, int i, long j) {
        this.direction = anchorDirection;
        this.offset = i;
        this.selectableId = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnchorInfo)) {
            return false;
        }
        AnchorInfo other = (AnchorInfo) obj;
        return this.direction == other.direction && this.offset == other.offset && this.selectableId == other.selectableId;
    }

    public final int hashCode() {
        // The offset, 31 times the direction's hash, and 31 are passed to TextJoinKt.mix, and the
        // id's Long hash is added to that result.
        return Long.hashCode(this.selectableId) + TextJoinKt.mix(this.offset, this.direction.hashCode() * 31, 31);
    }

    public final String toString() {
        return "AnchorInfo(direction=" + this.direction + ", offset=" + this.offset + ", selectableId=" + this.selectableId + ")";
    }
}
