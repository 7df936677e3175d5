/*
 * Undoes the pause-when-leaving effect when it leaves composition. It first detaches the lifecycle
 * observer, so no later event can change playback. It then stops background audio for this player,
 * but only if the observer had handed playback over to it. The audioStarted flag is shared with
 * that observer, so its value here is whatever the last lifecycle event left.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import kotlin.jvm.internal.Ref;

public final class PauseDisposable implements DisposableEffectResult {
    final Lifecycle lifecycle;

    final LifecycleEventObserver observer;

    final Ref.BooleanRef audioStarted;

    final Context context;

    final ExoPlayer player;

    public PauseDisposable(Lifecycle lifecycle, LifecycleEventObserver observer, Ref.BooleanRef audioStarted, Context context, ExoPlayer player) {
        this.lifecycle = lifecycle;
        this.observer = observer;
        this.audioStarted = audioStarted;
        this.context = context;
        this.player = player;
    }

    @Override
    public final void dispose() {
        this.lifecycle.removeObserver(this.observer);
        if (this.audioStarted.element) {
            BackgroundAudio.INSTANCE.stop(this.context, this.player);
        }
    }
}
