/*
 * Zero-argument action that calls one of three single-target handlers, chosen by variant, with the
 * stored target cast to the type that handler expects.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.ui.common.VolumeController;

import unnamed.Action0;
import unnamed.MutableFlow;
import unnamed.ValueState;

public final class ZeroArgLambda implements Action0 {
    public final int variant;
    public final Object target;

    public ZeroArgLambda(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return FullscreenPlayerKt$CatchupBar$1$1$3$1.onDragCancel((ValueState) this.target);
            case 1:
                return FullscreenPlayerKt$FullscreenPlayer$9$1.readVersion((VolumeController) this.target);
            // Every variant other than 0 and 1, negatives included, reaches resetPendingDrag, so
            // the target must then be a MutableFlow.
            default:
                return GuideGridKt$GuideGridScreen$10$1$3$4$1.resetPendingDrag((MutableFlow) this.target);
        }
    }
}
