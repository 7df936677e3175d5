package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

// Kotlin form of the composables that PlaybackLifecycleKt.java holds in decompiled form.

/**
 * Pauses [player] when the host Activity pauses, or hands it to BackgroundAudio when
 * [backgroundAudio] allows; resumes on return.
 */
@Composable
fun PauseWhenAppLeaves(player: ExoPlayer, backgroundAudio: Boolean = true, stopWhenLeaving: Boolean = true) {
    val context = LocalContext.current
    DisposableEffect(player, context, backgroundAudio, stopWhenLeaving) {
        createPauseWhenAppLeavesEffect(context, player, backgroundAudio, stopWhenLeaving)
    }
}

/** Keeps the screen on only while [player] is playing. */
@Composable
fun KeepScreenOnWhilePlaying(player: ExoPlayer) {
    val context = LocalContext.current
    DisposableEffect(player, context) { createKeepScreenOnEffect(context, player) }
}

// Walks the ContextWrapper chain to the first Activity that is also a LifecycleOwner.
private fun Context.findLifecycleOwner(): LifecycleOwner? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity && current is LifecycleOwner) return current
        current = current.baseContext
    }
    return null
}

// With no lifecycle owner the player is never paused automatically.
private fun createPauseWhenAppLeavesEffect(
    context: Context,
    player: ExoPlayer,
    backgroundAudio: Boolean,
    stopWhenLeaving: Boolean,
): DisposableEffectResult {
    val lifecycle = context.findLifecycleOwner()?.lifecycle ?: return PauseNoOpDisposable()
    // Whether to restart playback on the next resume, and whether BackgroundAudio took over.
    val resumeOnResume = Ref.BooleanRef()
    val audioStarted = Ref.BooleanRef()
    val observer = LifecycleEventObserver { _, event ->
        handleLifecycleEvent(resumeOnResume, audioStarted, context, player, backgroundAudio, stopWhenLeaving, event)
    }
    lifecycle.addObserver(observer)
    return PauseDisposable(lifecycle, observer, audioStarted, context, player)
}

private fun handleLifecycleEvent(
    resumeOnResume: Ref.BooleanRef,
    audioStarted: Ref.BooleanRef,
    context: Context,
    player: ExoPlayer,
    backgroundAudio: Boolean,
    stopWhenLeaving: Boolean,
    event: Lifecycle.Event,
) {
    when (event) {
        // While background audio is running, reports that video is visible again.
        Lifecycle.Event.ON_START -> if (audioStarted.element) BackgroundAudio.INSTANCE.setVideo(player, true)
        Lifecycle.Event.ON_RESUME -> {
            // Background audio stops before foreground playback restarts.
            if (audioStarted.element) {
                audioStarted.element = false
                BackgroundAudio.INSTANCE.stop(context, player)
            }
            if (resumeOnResume.element) {
                // Only ON_STOP with stopWhenLeaving can have stopped the player.
                if (stopWhenLeaving) player.prepare()
                player.playWhenReady = true
                player.play()
            }
        }
        Lifecycle.Event.ON_PAUSE -> {
            resumeOnResume.element = false
            audioStarted.element = false
            // Leave the player running while it goes into or shows picture-in-picture.
            if ((PipState.entering || PipState.active || isInPictureInPicture(context)) && PipState.player == player) return
            if (!backgroundAudio || !player.playWhenReady || !BackgroundAudio.INSTANCE.canRun(context) ||
                !BackgroundAudio.INSTANCE.start(context, player)
            ) {
                resumeOnResume.element = player.playWhenReady
                player.playWhenReady = false
                player.pause()
                return
            }
            audioStarted.element = true
        }
        Lifecycle.Event.ON_STOP -> {
            if (audioStarted.element) {
                BackgroundAudio.INSTANCE.setVideo(player, false)
            } else if (stopWhenLeaving && resumeOnResume.element) {
                runCatching { player.stop() }
            }
        }
        else -> Unit
    }
}

fun applyKeepScreenOn(window: Window, keep: Boolean) {
    if (keep) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

// Sets the flag at once from isPlaying, then follows the listener.
private fun createKeepScreenOnEffect(context: Context, player: ExoPlayer): DisposableEffectResult {
    val window = (context.findLifecycleOwner() as? Activity)?.window ?: return ScreenOnNoOpDisposable()
    applyKeepScreenOn(window, player.isPlaying)
    val listener = ScreenOnPlayerListener(window)
    player.addListener(listener)
    return ScreenOnDisposable(player, listener, window)
}
