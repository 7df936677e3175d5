/*
 * Wraps a TextView and forwards the caps and enabled settings to a TextHelperImpl reached through
 * a WrapperRef. loadFromAttributes reads one boolean from the view's styled attributes and applies
 * it through setEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public final class AppCompatTextHelper {
    public final TextView textView;
    public final WrapperRef helper;

    public AppCompatTextHelper(TextView view) {
        this.textView = view;
        this.helper = new WrapperRef(view);
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        boolean enabled;
        Context context = this.textView.getContext();
        int[] attrs = StyleableAttrs.textView;
        TypedArray array = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0);
        try {
            // Reads index 14 of the StyleableAttrs.textView array; when that attribute is absent,
            // enabled defaults to true, so an unstyled view ends up enabled.
            if (array.hasValue(14)) {
                enabled = array.getBoolean(14, true);
            } else {
                enabled = true;
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws, and it happens
            // before setEnabled, so the array is not held during that call.
            array.recycle();
        }
        setEnabled(enabled);
    }

    public final void setAllCaps(boolean allCaps) {
        ((TextHelperImpl) this.helper.impl).setAllCaps(allCaps);
    }

    public final void setEnabled(boolean enabled) {
        ((TextHelperImpl) this.helper.impl).setEnabled(enabled);
    }
}
