/*
 * One-argument handler whose mode gives its three stored values their types. Mode 0 applies a
 * TrackChoice through applyTrackChoice using a player and two states, and mode 1 selects a
 * TrackChoice with a player, a Context and a language string. Other modes start a seek bar drag
 * from PackedCoordinates. The mode is fixed by the constructor's last argument.
 */
package com.galvotia.player.ui.vod;

import androidx.media3.exoplayer.ExoPlayer;

import android.content.Context;

import unnamed.Callback;
import unnamed.DragState;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class TrackSelectionHandler implements Callback {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public TrackSelectionHandler(Object first, Object second, Object third, int modeValue) {
        this.mode = modeValue;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                ExoPlayer player = (ExoPlayer)this.first;
                MutableState2 second = (MutableState2)this.second;
                MutableState2 third = (MutableState2)this.third;
                return VodPlayerScreenKt.applyTrackChoice(player, second, third, (TrackChoice)value);
            }

            // Unlike mode 0, this branch takes a Context and a language string and calls
            // selectTrackChoice instead of applyTrackChoice.
            case 1: {
                ExoPlayer player = (ExoPlayer)this.first;
                Context context = (Context)this.second;
                String lang = (String)this.third;
                return VodPlayerScreenKt.selectTrackChoice(player, context, lang, (TrackChoice)value);
            }

            // Any mode other than 0 and 1 lands here, so the stored values must be a DragState and
            // two MutableState2.
            default: {
                DragState drag = (DragState)this.first;
                MutableState2 second = (MutableState2)this.second;
                MutableState2 third = (MutableState2)this.third;
                return VodPlayerScreenKt$SeekBar$5$3$1.startDrag(drag, second, third, (PackedCoordinates)value);
            }
        }
    }
}
