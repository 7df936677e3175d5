package com.galvotia.player.ui.common;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import unnamed.DisposableEffectResult;
import unnamed.LifecycleCallback;
import unnamed.LifecycleSource;
import unnamed.ScrollState;

public final class PauseDisposable implements DisposableEffectResult {
    final LifecycleSource lifecycle;

    final LifecycleCallback observer;

    final ScrollState audioStarted;

    final Context context;

    final ExoPlayer player;

    public PauseDisposable(LifecycleSource lifecycle, LifecycleCallback observer, ScrollState audioStarted, Context context, ExoPlayer player) {
        this.lifecycle = lifecycle;
        this.observer = observer;
        this.audioStarted = audioStarted;
        this.context = context;
        this.player = player;
    }

    /**
     * Removes the observer first so no later event changes state. Then it stops background audio
     * if the last pause handed playback over, so the audio does not outlive the effect.
     */
    @Override
    public final void dispose() {
        this.lifecycle.removeObserver(this.observer);
        if (this.audioStarted.value) {
            BackgroundAudio.INSTANCE.stop(this.context, this.player);
        }
    }
}
