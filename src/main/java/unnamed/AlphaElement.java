/*
 * Modifier element that carries a painter and an alpha value. create builds a RippleNode holding
 * both, and update copies both onto an existing node, which must be a RippleNode. equals and
 * hashCode decide when two elements count as the same.
 */
package unnamed;

public final class AlphaElement extends ModifierNodeElement {
    public final Color2 painter;
    public final float alpha;

    public AlphaElement(Color2 painter, float alpha) {
        super();
        this.painter = painter;
        this.alpha = alpha;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof AlphaElement)) {
            return false;
        }

        // The painter is compared by reference, so two distinct but equal painters make the
        // elements unequal.
        if(this.painter != ((AlphaElement)other).painter) {
            return false;
        }

        // Primitive float equality: 0.0f and -0.0f match, and a NaN alpha never matches except
        // through the identity check above.
        return this.alpha == ((AlphaElement)other).alpha;
    }

    @Override
    public final ModifierNode create() {
        RippleNode node = new RippleNode();
        node.painter = this.painter;
        node.alpha = this.alpha;
        return node;
    }

    @Override
    public final void update(ModifierNode node) {
        ((RippleNode)node).painter = this.painter;
        ((RippleNode)node).alpha = this.alpha;
    }

    @Override
    public final int hashCode() {
        // Example: painter hash 2 and alpha 1.0f give 62 + Float.hashCode(1.0f), which is 62 +
        // 1065353216.
        int result = this.painter.hashCode() * 31;
        return Float.hashCode(this.alpha) + result;
    }
}
