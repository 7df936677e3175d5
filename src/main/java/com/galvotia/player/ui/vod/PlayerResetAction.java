/*
 * Zero-argument action over a single stored target. Mode 0 treats it as a MutableState2 and ends a
 * seek-bar drag with endDrag, and any other mode treats it as a VolumeController and returns the
 * result of readVersion.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.ui.common.VolumeController;

import unnamed.Action0;
import unnamed.MutableState2;

// Function0 adapter; mode selects which lambda body runs
public final class PlayerResetAction implements Action0 {
    public final int mode;
    public final Object target;

    public PlayerResetAction(int modeValue, Object target) {
        this.mode = modeValue;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The cast throws ClassCastException if the target's type does not match the mode.
                MutableState2 anchor = (MutableState2)this.target;
                return VodPlayerScreenKt$SeekBar$5$3$1.endDrag(anchor);
            }

            default: {
                VolumeController controller = (VolumeController)this.target;
                return VodPlayerScreenKt$VodPlayerScreen$4$1.readVersion(controller);
            }
        }
    }
}
