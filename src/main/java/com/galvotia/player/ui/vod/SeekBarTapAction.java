/*
 * Zero-argument action holding two ScrollState values and a MutableState2 that finishes a player
 * screen drag. Mode 0 calls cancelDrag and other modes call endDrag, both on
 * VodPlayerScreenKt$VodPlayerScreen$32$1$3$1 with the same three values.
 */
package com.galvotia.player.ui.vod;

import unnamed.Action0;
import unnamed.MutableState2;
import unnamed.ScrollState;

// Function0 adapter; mode selects which lambda body runs
public final class SeekBarTapAction implements Action0 {
    public final int mode;
    public final ScrollState first;
    public final ScrollState second;
    public final MutableState2 third;

    public SeekBarTapAction(ScrollState first, ScrollState second, MutableState2 third, int modeValue) {
        this.mode = modeValue;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        // The fields are read before the switch because both branches pass them unchanged and in
        // the same order.
        ScrollState first = this.first;
        ScrollState second = this.second;
        MutableState2 third = this.third;
        switch (this.mode) {
            case 0: {
                return VodPlayerScreenKt$VodPlayerScreen$32$1$3$1.cancelDrag(first, second, third);
            }

            default: {
                return VodPlayerScreenKt$VodPlayerScreen$32$1$3$1.endDrag(first, second, third);
            }
        }
    }
}
