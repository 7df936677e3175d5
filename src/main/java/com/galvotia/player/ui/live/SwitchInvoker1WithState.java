/*
 * Routes a coordinate callback to either the step-back or the step-forward tap handler, chosen by
 * `$id`. Both handlers get the same captured `$onToggle` callback and `$isChecked$delegate` state,
 * plus the argument cast to `PackedCoordinates`.
 */
package com.galvotia.player.ui.live;

import unnamed.Callback;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

public final class SwitchInvoker1WithState implements Callback {
    public final int $id;
    public final Callback $onToggle;
    public final MutableState2 $isChecked$delegate;

    public SwitchInvoker1WithState(Callback callback, MutableState2 mutableState2, int i) {
        this.$id = i;
        this.$onToggle = callback;
        this.$isChecked$delegate = mutableState2;
    }

    @Override
    public final Object invoke(Object p0) {
        // Id 0 selects the step-back handler. Every other id, not only 1, falls through to the
        // step-forward handler.
        switch (this.$id) {
            case 0:
                MutableState2 $isChecked$delegate = this.$isChecked$delegate;
                PackedCoordinates it = (PackedCoordinates) p0;
                return LiveBrowserKt$CategoryArrowSelector$2$5$1$1.tapStepBack($onToggle, $isChecked$delegate, it);
            default:
                MutableState2 $isChecked$delegate2 = this.$isChecked$delegate;
                PackedCoordinates it2 = (PackedCoordinates) p0;
                return LiveBrowserKt$CategoryArrowSelector$2$5$5$1.tapStepForward($onToggle, $isChecked$delegate2, it2);
        }
    }
}
