/*
 * Mirrors the player's isPlaying state onto the keep-screen-on flag of one window, from the moment
 * it is added until it is removed.
 */
package com.galvotia.player.ui.common;

import android.view.Window;

import androidx.media3.common.Player;

public final class ScreenOnPlayerListener implements Player.Listener {
    final Window window;

    public ScreenOnPlayerListener(Window window) {
        this.window = window;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        PlaybackLifecycleKt.applyKeepScreenOn(this.window, isPlaying);
    }
}
