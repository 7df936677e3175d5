/*
 * Describes a layout modifier by an alignment, a layout direction and a shape, and either creates
 * a LayoutModifierNode from them or pushes them into an existing node. update saves the node's
 * cached fields, overwrites them with reset values and the element's fields, then compares old
 * against new to decide whether an attached node is invalidated. refresh runs after every update.
 * equals is identity only, so two elements with equal fields are never equal.
 */
package unnamed;

import android.view.View;

public final class LayoutModifierElement extends ModifierNodeElement {
    public final Alignment source;
    public final LayoutDirection layoutDirection;
    public final Shape shape;

    public LayoutModifierElement(Alignment source, LayoutDirection layoutDirection, Shape shape) {
        this.source = source;
        this.layoutDirection = layoutDirection;
        this.shape = shape;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other;
    }

    @Override
    public final ModifierNode create() { return new LayoutModifierNode(this.source, this.layoutDirection, this.shape); }

    @Override
    public final void update(ModifierNode node) {
        LayoutModifierNode node2 = (LayoutModifierNode) node;

        // Backup old values so a change can be detected after the update
        float oldWidth = node2.cachedWidth;
        long oldHeight = node2.cachedSize;
        float oldOffsetX = node2.cachedHeight;
        float oldOffsetY = node2.cachedOffsetX;
        boolean oldWidthFlag = node2.cachedWidthSet;
        boolean oldOffsetFlag = node2.cachedOffsetSet;
        Shape oldShape = node2.previousShape;
        View oldView = node2.attachedView;
        Density2 oldDensity = node2.attachedDensity;

        // Update properties and reset cached values
        Alignment sourceVal = this.source;
        node2.source = sourceVal;
        node2.cachedWidth = Float.NaN;
        node2.cachedWidthSet = true;
        // Resets cachedSize to the same fixed long that the check below compares against and that
        // hashCode folds in.
        node2.cachedSize = 9205357640488583168L;
        node2.cachedHeight = Float.NaN;
        node2.cachedOffsetX = Float.NaN;
        node2.cachedOffsetSet = true;
        node2.layoutDirection = this.layoutDirection;
        Shape shapeVal = this.shape;
        node2.previousShape = shapeVal;

        // Current values for the invalidation decision
        View view = NodeUtils.findView(node2);
        Density2 density = DelegateUtils.getNodeCoordinator(node2).density;

        // Only a node with an attached coordinator is invalidated; refresh below runs either way.
        // Because Float.NaN != x is true for every x, the first clause holds exactly when oldWidth
        // was not NaN and the new shape is not a rectangle.
        if (node2.attachedCoordinator != null) {
            PropertyKey widthKey = LayoutProps.widthProp;
            if ((!Float.isNaN(Float.NaN) || !Float.isNaN(oldWidth)) && Float.NaN != oldWidth && !shapeVal.isRectangle()
                    || 9205357640488583168L != oldHeight
                    || !Dp.areEqual(Float.NaN, oldOffsetX) || !Dp.areEqual(Float.NaN, oldOffsetY)
                    || true != oldWidthFlag || true != oldOffsetFlag || !shapeVal.equals(oldShape)
                    || !view.equals(oldView) || !Equality.equal(density, oldDensity)) {
                node2.invalidate();
            }
        }
        node2.refresh();
    }

    @Override
    public final int hashCode() {
        // Folds the same reset constants used by update into a chain with multiplier 31, seeded
        // with source.hashCode() * 961. Only source, layoutDirection and shape can vary the
        // result.
        int hash = TextJoinKt.hashBoolean(TextJoinKt.hashFloat(Float.NaN,
                TextJoinKt.hashFloat(Float.NaN,
                TextJoinKt.hashLong(TextJoinKt.hashBoolean(TextJoinKt.hashFloat(Float.NaN, this.source.hashCode() * 961, 31), 31, true), 31, 9205357640488583168L), 31), 31),
                31, true);
        int result = (this.layoutDirection.hashCode() + hash) * 31;
        return this.shape.hashCode() + result;
    }
}
