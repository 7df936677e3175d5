/*
 * Modifier element for a shape with a brush, fill and clip flags, and an optional border. create
 * builds a ModifierNodeImpl from these values, and update pushes the same values into an existing
 * node. Both pass null for the first two node parameters. equals and hashCode compare all five
 * fields.
 */
package unnamed;

final class ShapeElement extends ModifierNodeElement {
    public final Transform shape;
    public final Brush color;
    public final boolean fillEnabled;
    public final boolean clipEnabled;
    public final BorderStroke border;

    public ShapeElement(Transform shape, Brush color, boolean fillEnabled, boolean clipEnabled, BorderStroke border) {
        this.shape = shape;
        this.color = color;
        this.fillEnabled = fillEnabled;
        this.clipEnabled = clipEnabled;
        this.border = border;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof ShapeElement)) {
            return false;
        }

        ShapeElement element = (ShapeElement)other;
        if(!Equality.areEqual(this.shape, element.shape)) {
            return false;
        }

        // Identity comparison.
        if(this.color != element.color) {
            return false;
        }

        if(this.fillEnabled != element.fillEnabled) {
            return false;
        }

        if(this.clipEnabled != element.clipEnabled) {
            return false;
        }

        // border is the only field allowed to be null in hashCode, where it contributes 0.
        return Equality.areEqual(this.border, element.border);
    }

    @Override
    public final ModifierNode create() {
        return new ModifierNodeImpl(null, null, this.border, this.color, this.shape, this.fillEnabled, this.clipEnabled);
    }

    @Override
    public final void update(ModifierNode node) {
        ((ModifierNodeImpl)node).updateProperties(null, null, this.border, this.color, this.shape, this.fillEnabled, this.clipEnabled);
    }

    @Override
    public final int hashCode() {
        // Example: shape hash 1 and colour hash 2 give (2 + 31) * 961 = 31713 before the flags are
        // folded in. shape and color are dereferenced directly, so neither may be null.
        int result = (this.color.hashCode() + (this.shape.hashCode() * 31)) * 961;
        result = TextJoinKt.hashBoolean(TextJoinKt.hashBoolean(result, 31, this.fillEnabled), 961, this.clipEnabled);
        // A null border adds 0, and the final sum is multiplied by 31.
        return (result + (this.border == null ? 0 : this.border.hashCode())) * 31;
    }
}
