/*
 * Modifier element that carries an x and y offset, with the rtl-aware flag fixed to true. f builds
 * a fresh OffsetNode from these values. g copies them onto an existing node and asks for that
 * node's layout to be redone only when something changed.
 */
package unnamed;

final class OffsetModifierElement extends ModifierNodeElement {
    public final float x;
    public final float y;

    public OffsetModifierElement(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        OffsetModifierElement offsetModifierElement = other instanceof OffsetModifierElement ? (OffsetModifierElement) other : null;
        // Equal only to another OffsetModifierElement whose x and y both pass Dp.c against this
        // one's. Null and any other type are unequal.
        if (offsetModifierElement == null || !Dp.c(this.x, offsetModifierElement.x) || !Dp.c(this.y, offsetModifierElement.y)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds in the constant true flag, so the hash covers the same three values that toString
        // shows.
        return Boolean.hashCode(true) + ErrorUtils.combineHash(this.y, Float.hashCode(this.x) * 31, 31);
    }

    @Override // unnamed.ModifierNodeElement
    public final ModifierNode f() {
        OffsetNode offsetNode = new OffsetNode();
        offsetNode.r = this.x;
        offsetNode.s = this.y;
        offsetNode.t = true;
        return offsetNode;
    }

    @Override
    public final String toString() {
        return "OffsetModifierElement(x=" + Dp.d(this.x) + ", y=" + Dp.d(this.y) + ", rtlAware=" + true + ')';
    }

    @Override // unnamed.ModifierNodeElement
    public final void g(ModifierNode modifierNode) {
        OffsetNode offsetNode = (OffsetNode) modifierNode;
        float f = offsetNode.r;
        float f2 = this.x;
        // The node's old values are read before they are overwritten, so the test compares old
        // against new. When nothing differs, no layout invalidation happens.
        if (!Dp.c(f, f2) || !Dp.c(offsetNode.s, this.y) || !offsetNode.t) {
            ModifierNodes.requireLayoutNode(offsetNode).invalidateLayout(false);
        }
        offsetNode.r = f2;
        offsetNode.s = this.y;
        offsetNode.t = true;
    }
}
