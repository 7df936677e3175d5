/*
 * Zero-argument action that dispatches on variant to one of two handlers, passing the stored first
 * and second objects, cast per handler, together with the value state.
 */
package com.galvotia.player.ui.live;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.MutableFlow;
import unnamed.StateOwner;
import unnamed.TrackedState;
import unnamed.ValueState;

public final class SwitchZeroArgLambda implements Action0 {
    public final int variant;
    public final Object first;
    public final Object second;
    public final ValueState value;

    /**
     * Variant comes last in the parameters but is the selector: 0 runs onDragCommit, any other
     * value runs settleDrag.
     */
    public SwitchZeroArgLambda(Object first, Object second, ValueState value, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return FullscreenPlayerKt$CatchupBar$1$1$3$1.onDragCommit((TrackedState) this.first, (StateOwner) this.second, this.value);
            default:
                return LiveBrowserKt$CategoryArrowSelector$2$4$1.settleDrag((MutableFlow) this.first, (Callback) this.second, this.value);
        }
    }
}
