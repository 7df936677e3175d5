/*
 * Exclusion that marks one rectangle, anchored at the view's top-left origin, as excluded from
 * system gestures.
 */
package unnamed;

import android.graphics.Rect;

public final class SystemGestureExclusion extends ExclusionBase {

    public SystemGestureExclusion(int value) {
        super(value);
    }

    @Override
    public final void apply(AttachedView view, int leftOutset, int topOutset) {
        // Example: outsets 48 and 120 give Rect(0, 0, 48, 120), so the first outset becomes the
        // right edge and the second the bottom edge.
        Rect region = new Rect(0, 0, leftOutset, topOutset);
        view.setSystemGestureExclusionRects(ListFactory.listOf(new Rect[]{region}));
    }
}
