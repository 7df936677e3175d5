/*
 * Two-argument handler built by one of two constructors. The first fixes mode 0 and stores a
 * language, terms and three states, then builds the player overlay panel when invoked with a
 * Composer and an int. The second fixes mode 1 and stores a flow, a player and a drag state, then
 * updates a swipe seek from a PointerEvent and a Float amount. Fields are shared between the
 * modes, so third, fourth and fifth change type with mode and each branch casts them back.
 */
package com.galvotia.player.ui.vod;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.i18n.AppLanguage;

import java.io.Serializable;

import unnamed.Composer;
import unnamed.DragState;
import unnamed.MutableFlow;
import unnamed.MutableState2;
import unnamed.PageFetcher;
import unnamed.PointerEvent;

// Function2 adapter; mode selects which lambda body runs
public final class PlayerGestureHandler implements PageFetcher {
    public final int mode;
    public final Serializable third;
    public final Object fourth;
    public final MutableState2 first;
    public final MutableState2 second;
    public final Object fifth;

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Any mode other than 0 runs the swipe-seek branch, though the constructors set only 0 and
        // 1.
        switch (this.mode) {
            case 0: {
                AppLanguage lang = (AppLanguage)this.third;
                PlayerTerms terms = (PlayerTerms)this.fourth;
                MutableState2 disp = (MutableState2)this.fifth;
                MutableState2 anchor = this.first;
                MutableState2 dialog = this.second;
                Composer composer = (Composer)p1;
                // Unboxing throws NullPointerException if the second argument is null.
                int changed = (Integer)p2;
                // The call passes anchor, dialog and then disp, so the fifth field goes after
                // first and second.
                return VodPlayerScreenKt.buildPlayerOverlayPanel(lang, terms, anchor, dialog, disp, composer, changed);
            }

            default: {
                MutableFlow flow = (MutableFlow)this.third;
                ExoPlayer player = (ExoPlayer)this.fourth;
                DragState dragState = (DragState)this.fifth;
                MutableState2 first = this.first;
                MutableState2 second = this.second;
                return VodPlayerScreenKt$VodPlayerScreen$32$1$4$1.updateSwipeSeek(flow, player, dragState, first, second, (PointerEvent)p1, (Float)p2);
            }
        }
    }

    public PlayerGestureHandler(AppLanguage lang, PlayerTerms terms, MutableState2 first, MutableState2 second, MutableState2 fifth) {
        this.mode = 0;
        this.third = lang;
        this.fourth = terms;
        this.first = first;
        this.second = second;
        this.fifth = fifth;
    }

    public PlayerGestureHandler(MutableFlow flow, ExoPlayer player, DragState dragState, MutableState2 first, MutableState2 second) {
        this.mode = 1;
        this.third = flow;
        this.fourth = player;
        this.fifth = dragState;
        this.first = first;
        this.second = second;
    }
}
