/*
 * Captures the six values the player screen's tap handler needs and forwards each call to
 * handleTapSeek with the argument cast to PackedCoordinates. All values are fixed at construction,
 * including the boolean flag, so a change in any of them needs a new handler.
 */
package com.galvotia.player.ui.vod;

import androidx.media3.exoplayer.ExoPlayer;

import unnamed.Callback;
import unnamed.DragState;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

// Function1 adapter for the player screen tap lambda
public final class VodScreenClickHandler implements Callback {
    public final DragState mediaState;
    public final boolean flag;
    public final MutableState2 first;
    public final MutableState2 second;
    public final ExoPlayer player;
    public final MutableState2 third;

    public VodScreenClickHandler(DragState mediaState, boolean flag, MutableState2 first, MutableState2 second,
                                 ExoPlayer player, MutableState2 third) {
        this.mediaState = mediaState;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.player = player;
        this.third = third;
    }

    @Override
    public final Object invoke(Object value) {
        MutableState2 third = this.third;
        PackedCoordinates position = (PackedCoordinates)value;
        // The arguments follow the field order, with the tap position last.
        return VodPlayerScreenKt$VodPlayerScreen$32$1$2$1.handleTapSeek(mediaState, flag, first, second, player, third, position);
    }
}
