/*
 * Measures a layout's children and reports a size from them, returning the scope's layout result
 * together with a placement action. Kind 0 sizes the layout from its children within the incoming
 * constraints. Any other kind throws, so such an instance must not be asked to measure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class IntrinsicMeasurePolicy extends MeasurePolicyBase {
    /**
     * Shared instance of kind 0. Its message string goes to the base class, while measuring still
     * takes the kind 0 path.
     */
    public static final IntrinsicMeasurePolicy UNDEFINED_INSTANCE = new IntrinsicMeasurePolicy("Undefined intrinsics block and it is required", 0);
    public final int kind;

    public IntrinsicMeasurePolicy(String str, int i) {
        super(str);
        this.kind = i;
    }

    @Override
    public final LayoutResult measure_3p2s80s(LayoutMeasureScope scope, List list, long j) {
        switch (this.kind) {
            case 0: {
                int size = list.size();
                EmptyMapping emptyMap = EmptyMapping.INSTANCE;
                LayoutResult result;
                if (size != 0) {
                    int i = 0;
                    if (size != 1) {
                        // Measure every child and size the layout to the largest of them.
                        ArrayList placeables = new ArrayList<>(list.size());
                        int childCount = list.size();
                        int maxWidth = 0;
                        int maxHeight = 0;
                        for (; i < childCount; i++) {
                            MeasuredPlaceable placeable = ((MeasurableNode) list.get(i)).measureWithConstraints(j);
                            maxWidth = Math.max(placeable.width, maxWidth);
                            maxHeight = Math.max(placeable.height, maxHeight);
                            placeables.add(placeable);
                        }
                        // For example, children of 100x40 and 60x80 give 100x80 before clamping to
                        // the constraints in j, and placement uses every measured child.
                        result = scope.create(ConstraintsMath.constrainWidth(maxWidth, j), ConstraintsMath.constrainHeight(maxHeight, j), emptyMap, new PlaceablesAction(3, placeables));
                    } else {
                        // A single child skips the list allocation and is placed through a
                        // single-item action.
                        MeasuredPlaceable placeable = ((MeasurableNode) list.get(0)).measureWithConstraints(j);
                        result = scope.create(ConstraintsMath.constrainWidth(placeable.width, j), ConstraintsMath.constrainHeight(placeable.height, j), emptyMap, new SingleItemAction(placeable, 6));
                    }
                } else {
                    // With no children, the layout takes the minimum width and height the
                    // constraints allow and places nothing.
                    result = scope.create(ConstraintValues.minWidth(j), ConstraintValues.minHeight(j), emptyMap, NoOpActions.EMPTY_PLACEMENT);
                }
                return result;
            }
            default:
                throw new IllegalStateException("Undefined measure and it is required");
        }
    }
}
