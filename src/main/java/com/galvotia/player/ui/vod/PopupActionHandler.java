/*
 * One-argument tap handler that forwards a stored Action0 and the PackedCoordinates argument to
 * one of five close handlers. Mode 0 closes the movies sort sheet, modes 1 to 3 close the episode,
 * media and more popups, and any other mode closes the speed popup.
 */
package com.galvotia.player.ui.vod;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class PopupActionHandler implements Callback {
    public final int mode;
    public final Action0 source;

    public PopupActionHandler(Action0 source, int modeValue) {
        this.mode = modeValue;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        Action0 target = this.source;
        // The argument is cast once before the switch because all five branches take the same
        // pair.
        PackedCoordinates position = (PackedCoordinates)value;
        switch (this.mode) {
            case 0: {
                return MoviesScreenKt$SortSheet$2$1.closeSheet(target, position);
            }

            case 1: {
                return VodPlayerScreenKt$PlayerEpisodePopup$2$1.handleCloseTap(target, position);
            }

            case 2: {
                return VodPlayerScreenKt$PlayerMediaPopup$2$1.handleCloseTap(target, position);
            }

            case 3: {
                return VodPlayerScreenKt$PlayerMorePopup$2$1.handleCloseTap(target, position);
            }

            // Any mode above 3 or below 0 reaches the speed popup.
            default: {
                return VodPlayerScreenKt$PlayerSpeedPopup$2$1.handleCloseTap(target, position);
            }
        }
    }
}
