/*
 * Turns optional minimum and maximum widths and heights into pixel constraints, then applies them
 * when measuring one child and when answering intrinsic size queries. computeConstraints is the
 * first step of every other method, so the five fields are read again on each call.
 * reverseDirection decides two things. It chooses whether incoming constraints are merged through
 * BoundsOps.constrain or rebuilt bound by bound, and whether the intrinsic queries pass the child
 * the cross-axis size as given or clamped first.
 */
package unnamed;

public final class ClampedLayoutModifier extends ModifierNode implements MeasuringNode {
    public float maxWidth;
    public float maxHeight;
    public boolean reverseDirection;
    public float minHeight;
    public float minWidth;

    // Builds the target constraints from the configured bounds; NaN means the bound is unset.
    public final long computeConstraints(RequestFactory dispatcher) {
        int maxW;
        if (!Float.isNaN(this.maxWidth)) {
            maxW = dispatcher.roundToPx(this.maxWidth);
            // A negative result after rounding is raised to zero, here and for the other three
            // bounds.
            if (maxW < 0) {
                maxW = 0;
            }
        } else {
            // An unset maximum becomes Integer.MAX_VALUE, the unbounded value the minimum checks
            // below compare against.
            maxW = Integer.MAX_VALUE;
        }

        int heightLimit;
        if (!Float.isNaN(this.maxHeight)) {
            heightLimit = dispatcher.roundToPx(this.maxHeight);
            if (heightLimit < 0) {
                heightLimit = 0;
            }
        } else {
            heightLimit = Integer.MAX_VALUE;
        }

        int minW;
        if (!Float.isNaN(this.minWidth)) {
            minW = dispatcher.roundToPx(this.minWidth);
            if (minW < 0) {
                minW = 0;
            }

            // A minimum never exceeds its maximum: with maxWidth at 100 px and minWidth at 150 px,
            // minW becomes 100.
            if (minW > maxW) {
                minW = maxW;
            }

            // A minimum that ends up equal to Integer.MAX_VALUE is dropped to 0, so the lower
            // bound always stays finite.
            if (minW == Integer.MAX_VALUE) {
                minW = 0;
            }
        } else {
            minW = 0;
        }

        // These are the same steps as for width, but the default of 0 is replaced only when the
        // capped value is finite.
        int minHeightLimit = 0;
        if (!Float.isNaN(this.minHeight)) {
            int value = dispatcher.roundToPx(this.minHeight);
            if (value < 0) {
                value = 0;
            }

            if (value > heightLimit) {
                value = heightLimit;
            }

            if (value != Integer.MAX_VALUE) {
                minHeightLimit = value;
            }
        }

        return BoundsOps.of(minW, maxW, minHeightLimit, heightLimit);
    }

    @Override
    public final int minIntrinsicHeight(NodeState nodeState, LayoutChild intrinsicMeasureScope, int i) {
        // If the constraints fix the height, that height is returned and the child is not queried;
        // otherwise the child's answer is clamped into the height range. Unless reverseDirection
        // is set, the width i is first clamped into the width range: i = 300 with widths 0..200
        // asks the child at 200.
        long constraints = computeConstraints(nodeState);
        return Bounds.hasFixedHeight(constraints) ?
            Bounds.maxHeight(constraints) :
            BoundsOps.constrainHeight(intrinsicMeasureScope.minIntrinsicHeight(
                    reverseDirection ? i :
                    BoundsOps.constrainWidth(i, constraints)),
                constraints);
    }

    @Override
    public final LayoutResult measure(RequestFactory dispatcher, LayoutChild measureScope, long incoming) {
        long constraints = computeConstraints(dispatcher);

        int height;
        int width;
        long a;

        // With reverseDirection the merge is left to BoundsOps.constrain. Otherwise each set bound
        // replaces the incoming one outright, and each unset bound keeps the incoming value pulled
        // into the node's range. For example, with maxWidth 100 px and minWidth unset, an incoming
        // min width of 150 becomes min(150, 100) = 100, while the max width is 100 whatever comes
        // in.
        a = reverseDirection ?
                BoundsOps.constrain(incoming,
                        constraints) :
                BoundsOps.of(Float.isNaN(minWidth) ?
                                Math.min(
                                        Bounds.minWidth(incoming),
                                        Bounds.maxWidth(
                                                constraints)) :
                                Bounds.minWidth(
                                        constraints),
                        Float.isNaN(maxWidth) ?
                                Math.max(
                                        Bounds.maxWidth(incoming),
                                        Bounds.minWidth(
                                                constraints)) :
                                Bounds.maxWidth(
                                        constraints),
                        Float.isNaN(minHeight) ?
                                Math.min(
                                        Bounds.minHeight(incoming),
                                        Bounds.maxHeight(
                                                constraints)) :
                                Bounds.minHeight(
                                        constraints),
                        Float.isNaN(maxHeight) ?

                                Math.max(
                                        Bounds.maxHeight(incoming),
                                        Bounds.minHeight(
                                                constraints)) :

                                Bounds.maxHeight(
                                        constraints));

        // The node takes the child's measured width and height as its own and hands the measured
        // child to the placement action.
        PlacedChild measurable = measureScope.measure(a);
        width = measurable.width;
        height = measurable.height;

        return dispatcher.create(width, height, EmptyLines.INSTANCE, new ActionLambda(measurable, 4));
    }

    @Override
    public final int minIntrinsicWidth(NodeState nodeState, LayoutChild intrinsicMeasureScope, int i) {
        // This mirrors minIntrinsicHeight with the axes swapped: a fixed width wins, otherwise the
        // height i is clamped unless reverseDirection is set, and the child's answer is clamped
        // into the width range.
        long constraints = computeConstraints(nodeState);
        return Bounds.hasFixedWidth(constraints) ?
                Bounds.maxWidth(constraints) :
                BoundsOps.constrainWidth(intrinsicMeasureScope.minIntrinsicWidth(
                        reverseDirection ? i :
                                BoundsOps.constrainHeight(i, constraints)),
                        constraints);
    }

    @Override
    public final int maxIntrinsicHeight(NodeState nodeState, LayoutChild intrinsicMeasureScope, int i) {
        // This follows minIntrinsicHeight but asks the child for its maximum intrinsic height.
        long constraints = computeConstraints(nodeState);
        return Bounds.hasFixedHeight(constraints) ?
                Bounds.maxHeight(constraints) :
                BoundsOps.constrainHeight(intrinsicMeasureScope.maxIntrinsicHeight(
                        reverseDirection ? i :
                            BoundsOps.constrainWidth(i, constraints)),
                        constraints);
    }

    @Override
    public final int maxIntrinsicWidth(NodeState nodeState, LayoutChild intrinsicMeasureScope, int i) {
        // This follows minIntrinsicWidth but asks the child for its maximum intrinsic width.
        long constraints = computeConstraints(nodeState);
        return Bounds.hasFixedWidth(constraints) ?
                Bounds.maxWidth(constraints) :
                BoundsOps.constrainWidth(intrinsicMeasureScope.maxIntrinsicWidth(
                        reverseDirection ? i :
                            BoundsOps.constrainHeight(i, constraints)),
                        constraints);
    }
}
