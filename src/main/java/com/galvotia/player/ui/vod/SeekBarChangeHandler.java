/*
 * Two-argument drag handler. Mode 0 treats the first stored value as a DragState and updates the
 * seek bar drag, and other modes treat it as a Callback and handle a speed slider drag. Both
 * branches receive the same MutableState2 plus the PointerEvent and Float from the call.
 */
package com.galvotia.player.ui.vod;

import unnamed.Callback;
import unnamed.DragState;
import unnamed.MutableState2;
import unnamed.PageFetcher;
import unnamed.PointerEvent;

// Function2 adapter; mode selects which lambda body runs
public final class SeekBarChangeHandler implements PageFetcher {
    public final int mode;
    public final Object first;
    public final MutableState2 second;

    /**
     * Only first changes type with the mode; second is a MutableState2 in both branches.
     */
    public SeekBarChangeHandler(Object first, MutableState2 second, int modeValue) {
        this.mode = modeValue;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0: {
                DragState drag = (DragState)this.first;
                MutableState2 state = this.second;
                return VodPlayerScreenKt$SeekBar$5$3$1.updateDrag(drag, state, (PointerEvent)p1, (Float)p2);
            }

            default: {
                Callback callback = (Callback)this.first;
                MutableState2 state = this.second;
                return VodPlayerScreenKt$SpeedSlider$5$1.handleDrag(callback, state, (PointerEvent)p1, (Float)p2);
            }
        }
    }
}
