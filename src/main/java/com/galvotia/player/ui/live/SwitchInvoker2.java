/*
 * Turns a two-argument callback into one of two static calls, chosen by `$id`. The single
 * `captured` object is cast to a different type in each branch.
 */
package com.galvotia.player.ui.live;

import unnamed.Callback2;
import unnamed.GestureInput;
import unnamed.MutableFlow;
import unnamed.UiComposer;

public final class SwitchInvoker2 implements Callback2 {
    public final int $id;
    /**
     * The type this must have depends on `$id`: a `MutableFlow` for id 0 and an `ActionStrings`
     * otherwise. The constructor does not check it.
     */
    public final Object captured;

    public SwitchInvoker2(int i, Object obj) {
        this.$id = i;
        this.captured = obj;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        switch (this.$id) {
            case 0:
                // For id 0 the two arguments are read as a `GestureInput` and a `Float`. For other
                // ids they are read as a `UiComposer` and an `Integer`.
                return LiveBrowserKt$CategoryArrowSelector$2$4$1.onGesture((MutableFlow) this.captured, (GestureInput) composer, (Float) i);
            default:
                return UserLiveKt.LiveBrowserPanel$lambda$13((ActionStrings) this.captured, (UiComposer) composer, (Integer) i);
        }
    }
}
