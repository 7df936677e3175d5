/*
 * Undoes the keep-screen-on effect: it detaches the player listener and then clears the window
 * flag.
 */
package com.galvotia.player.ui.common;

import android.view.Window;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.compose.runtime.DisposableEffectResult;

public final class ScreenOnDisposable implements DisposableEffectResult {
    final ExoPlayer player;

    final ScreenOnPlayerListener listener;

    final Window window;

    public ScreenOnDisposable(ExoPlayer player, ScreenOnPlayerListener listener, Window window) {
        this.player = player;
        this.listener = listener;
        this.window = window;
    }

    @Override
    public final void dispose() {
        // The listener is removed first, so a late isPlaying callback cannot set the flag again
        // after it is cleared.
        this.player.removeListener(this.listener);
        PlaybackLifecycleKt.applyKeepScreenOn(this.window, false);
    }
}
