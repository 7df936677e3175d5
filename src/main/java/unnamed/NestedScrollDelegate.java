/*
 * Chooses a nested-scroll helper by platform API level when it is constructed and keeps it in a
 * final field.
 */
package unnamed;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollDelegate {
    public final NestedScrollHelper delegate;

    public NestedScrollDelegate(NestedScrollView nestedScrollView) {
        NestedScrollHelper nestedScrollHelper;
        // From API 35 the helper is bound to the given view; below that a MaterialThemeHelper
        // built with 18 is used and never sees the view.
        if (Build.VERSION.SDK_INT >= 35) {
            nestedScrollHelper = new NestedScrollApi35(nestedScrollView);
        } else {
            nestedScrollHelper = new MaterialThemeHelper(18);
        }
        this.delegate = nestedScrollHelper;
    }
}
