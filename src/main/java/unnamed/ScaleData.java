/*
 * Immutable value holding a scale factor, a transform origin packed into a long, and an animation
 * spec. It provides value equality, a matching hash and a readable toString.
 */
package unnamed;

public final class ScaleData {
    public final float scale;
    public final long transformOrigin;
    public final AnimationSpec animationSpec;

    public ScaleData(float scale, long transformOrigin, AnimationSpec animationSpec) {
        this.scale = scale;
        this.transformOrigin = transformOrigin;
        this.animationSpec = animationSpec;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ScaleData)) {
            return false;
        }

        ScaleData other = (ScaleData) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(this.scale, other.scale) != 0) {
            return false;
        }

        // The origin is a packed long, so it is compared through TransformOrigin rather than as an
        // object.
        if (!TransformOrigin.areEqual(this.transformOrigin, other.transformOrigin)) {
            return false;
        }

        // animationSpec is dereferenced directly, so it must be non-null for equals and hashCode.
        return this.animationSpec.equals(other.animationSpec);
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.scale) * 31;
        int stable = TransformOrigin.STABLE;
        result = TextJoinKt.hashLong(result, 31, this.transformOrigin);
        return this.animationSpec.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The origin is printed through TransformOrigin.describe instead of as a raw long.
        return "Scale(scale=" + this.scale + ", transformOrigin=" + TransformOrigin.describe(this.transformOrigin) + ", animationSpec=" + this.animationSpec + ")";
    }
}
