/*
 * One-argument handler over a single stored target whose type depends on mode. Mode 0 opens the
 * catalog selector menu from a MutableState2, mode 1 bumps a wake state on the player screen, and
 * other modes reset a catalog drag offset held in a MutableFlow. Each branch receives the call
 * argument as PackedCoordinates.
 */
package com.galvotia.player.ui.vod;

import unnamed.Callback;
import unnamed.MutableFlow;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class SelectorCallback implements Callback {
    public final int mode;
    public final Object target;

    public SelectorCallback(int modeValue, Object target) {
        this.mode = modeValue;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                MutableState2 state = (MutableState2) this.target;
                return CatalogUiKt$CatalogArrowSelector$2$4$3$1.openMenu(state, (PackedCoordinates) value);
            }

            case 1: {
                MutableState2 target = (MutableState2) this.target;
                return VodPlayerScreenKt$VodPlayerScreen$32$1$2$1.bumpWake(target, (PackedCoordinates) value);
            }

            default: {
                // Reached by any mode other than 0 and 1.
                MutableFlow flow = (MutableFlow) this.target;
                return CatalogUiKt$CatalogArrowSelector$2$3$1.resetDragOffset(flow, (PackedCoordinates) value);
            }
        }
    }
}
