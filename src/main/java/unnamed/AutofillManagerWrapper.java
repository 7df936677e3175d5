/*
 * Forwards autofill calls to a manager held as a plain Object, casting it to AutofillManager
 * inside each forwarding method, so a wrong object type fails at the call rather than at
 * construction. The notify and request methods pass the context, virtual id and bounds or value
 * through unchanged. Linking depends on the API level, and the autofill id is read through
 * ErrorLog rather than through a cast.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;

public final class AutofillManagerWrapper {
    public final Object manager;

    public AutofillManagerWrapper(Object object) {
        this.manager = object;
    }

    public void commit2() {
        ((AutofillManager) this.manager).commit();
    }

    public void notifyValueChanged2(TouchContext context, int i, AutofillValue value) {
        ((AutofillManager) this.manager).notifyValueChanged(context, i, value);
    }

    public void notifyViewEntered2(TouchContext context, int i, Rect rect) {
        ((AutofillManager) this.manager).notifyViewEntered(context, i, rect);
    }

    public void notifyViewExited2(TouchContext context, int i) {
        ((AutofillManager) this.manager).notifyViewExited(context, i);
    }

    public void linkView(View context, int i, boolean z) {
        // Linking runs only from API level 27; on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= 27) {
            AutofillLinker.link(context, (AutofillManager) this.manager, i, z);
        }
    }

    public void requestAutofill2(TouchContext context, int i, Rect rect) {
        ((AutofillManager) this.manager).requestAutofill(context, i, rect);
    }

    public AutofillId getAutofillId() {
        // The raw manager object is handed to ErrorLog.autofillId without a cast.
        return ErrorLog.autofillId(this.manager);
    }
}
