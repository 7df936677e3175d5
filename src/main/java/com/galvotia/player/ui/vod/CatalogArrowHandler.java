/*
 * Holds a list, a callback, a label and a state so that a one-argument catalog arrow handler can
 * run later. The mode given to the constructor picks stepPrevious or stepNext, and each call
 * passes the four fields plus the argument cast to PackedCoordinates.
 */
package com.galvotia.player.ui.vod;

import java.util.List;

import unnamed.Callback;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class CatalogArrowHandler implements Callback {
    public final int mode;
    public final List items;
    public final Callback callback;
    public final String label;
    public final MutableState2 state;

    /**
     * The mode comes last among the parameters but is stored first, and it stays fixed for the
     * object's life.
     */
    public CatalogArrowHandler(List items, Callback cb, String str, MutableState2 state, int modeValue) {
        this.mode = modeValue;
        this.items = items;
        this.callback = cb;
        this.label = str;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        // Mode 0 goes to stepPrevious, and every other value, not only 1, falls through to
        // stepNext.
        switch (this.mode) {
            case 0: {
                List list = this.items;
                Callback cb = this.callback;
                String str = this.label;
                MutableState2 target = this.state;
                return CatalogUiKt$CatalogArrowSelector$2$4$1$1.stepPrevious(list, cb, str, target, (PackedCoordinates) value);
            }

            default: {
                List list = this.items;
                Callback cb = this.callback;
                String str = this.label;
                MutableState2 target = this.state;
                return CatalogUiKt$CatalogArrowSelector$2$4$5$1.stepNext(list, cb, str, target, (PackedCoordinates) value);
            }
        }
    }
}
