/*
 * An Android ClickableSpan holding a link annotation item. A click does nothing with the item, and
 * a null item makes onClick throw NullPointerException.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkClickSpan extends ClickableSpan {
    public final LinkAnnotationItem action;

    public LinkClickSpan(LinkAnnotationItem action) {
        this.action = action;
    }

    @Override
    public final void onClick(View widget) {
        // Only verifies that an action is attached.
        action.getClass();
    }
}
