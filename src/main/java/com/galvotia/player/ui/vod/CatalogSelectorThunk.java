/*
 * Zero-argument action that either ends a catalog selector drag or commits a swipe seek, depending
 * on which constructor built it. The five fields are shared by both cases with different meanings,
 * so each branch casts them back to the types its constructor stored.
 */
package com.galvotia.player.ui.vod;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.MutableFlow;
import unnamed.MutableState2;

// Function0 adapter; caseIndex selects which lambda body runs
public final class CatalogSelectorThunk implements Action0 {
    /**
     * In case 0 these three hold a list, a callback and a label, and in case 1 they hold three
     * MutableState2 values.
     */
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final MutableState2 second;
    public final Object first;

    /**
     * Set to 0 by the MutableFlow constructor and to 1 by the ExoPlayer constructor; the switch
     * treats any non-zero value like 1.
     */
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0: {
                // The argument order differs from the field order: second, the state, goes last
                // here.
                return CatalogUiKt$CatalogArrowSelector$2$3$1.onDragEnd((MutableFlow) this.first,
                        (List) this.third, (Callback) this.fourth, (String) this.fifth, this.second);
            }

            default: {
                return VodPlayerScreenKt$VodPlayerScreen$32$1$4$1.commitSwipeSeek((ExoPlayer) this.first,
                        this.second, (MutableState2) this.third, (MutableState2) this.fourth, (MutableState2) this.fifth);
            }
        }
    }

    public CatalogSelectorThunk(MutableFlow flow, List items, Callback callback, String label, MutableState2 state) {
        this.caseIndex = 0;
        this.first = flow;
        this.third = items;
        this.fourth = callback;
        this.fifth = label;
        this.second = state;
    }

    public CatalogSelectorThunk(ExoPlayer player, MutableState2 second, MutableState2 third, MutableState2 fourth, MutableState2 fifth) {
        this.caseIndex = 1;
        this.first = player;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
