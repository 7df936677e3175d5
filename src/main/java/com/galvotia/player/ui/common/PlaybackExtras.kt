/*
 * Routes one ExoPlayer through optional playback extras: it registers the player with StreamGate,
 * publishes it to PipState for picture-in-picture, attaches a volume leveler to its audio session,
 * and caps video bitrate on metered networks. The leveler and bitrate cap are driven by
 * ExtraSettings, which is prepared before either flag is read. PipOverlay reads PipState and,
 * while picture-in-picture is active, moves the video output into its own PlayerView, then hands
 * it back when it leaves.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.audiofx.AudioEffect
import android.media.audiofx.DynamicsProcessing
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galvotia.player.data.net.StreamGate
import kotlinx.coroutines.delay

@Composable
fun PlaybackExtras(player: ExoPlayer, enabled: Boolean, type: String = "vod") {
    val context = LocalContext.current
    // Keyed on context, so ensure runs once per context and before ExtraSettings.volumeLeveling
    // and dataSaver are read below.
    remember(context) { ExtraSettings.ensure(context); true }
    androidx.compose.runtime.DisposableEffect(player) {
        StreamGate.register(player, type)
        onDispose { StreamGate.unregister(player) }
    }
    androidx.compose.runtime.DisposableEffect(player, enabled) {
        if (enabled) PipState.player = player
        onDispose {
            // Clears the shared slot only if it still holds this player, so a newer screen that
            // already published its own player is not wiped.
            if (PipState.player === player) PipState.player = null
        }
    }
    VolumeLeveler(player, ExtraSettings.volumeLeveling)
    DataSaver(player, ExtraSettings.dataSaver)
}

@Composable
private fun DataSaver(player: ExoPlayer, enabled: Boolean) {
    val cx = LocalContext.current
    LaunchedEffect(player, enabled) {
        // Null means nothing has been written yet, so the first pass can tell "never capped" apart
        // from "was capped".
        var applied: Boolean? = null
        while (true) {
            val cm = cx.getSystemService(ConnectivityManager::class.java)
            val cap = enabled && !isTvDevice(cx) &&
                runCatching { cm != null && cm.isActiveNetworkMetered }.getOrDefault(false)
            if (cap != applied) {
                // On the first pass with no cap, the parameters are left untouched. Later, a
                // change from capped to uncapped writes Int.MAX_VALUE to lift the 1.5 Mbps limit
                // again.
                if (applied != null || cap)
                    runCatching {
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                            .setMaxVideoBitrate(
                                if (cap) 1_500_000 else Int.MAX_VALUE,
                            ).build()
                    }
                applied = cap
            }
            // When disabled, one pass runs to undo an earlier cap, then the loop ends. When
            // enabled, metering is rechecked every 15 seconds.
            if (!enabled) return@LaunchedEffect
            delay(15_000L)
        }
    }
}

@Composable
private fun VolumeLeveler(player: ExoPlayer, enabled: Boolean) {
    DisposableEffect(player, enabled) {
        // DynamicsProcessing needs API 28, so older devices get a no-op disposer.
        if (!enabled || Build.VERSION.SDK_INT < 28) return@DisposableEffect onDispose {}
        var effect: AudioEffect? = null
        // Releases the current leveler and builds a new one for the given audio session.
        fun attach(sessionId: Int) {
            runCatching { effect?.release() }
            effect = null
            // An unset or zero session has nothing to attach to. A failed build also leaves effect
            // null, so dispose has nothing to release.
            if (sessionId == C.AUDIO_SESSION_ID_UNSET || sessionId == 0 || Build.VERSION.SDK_INT < 28) return
            effect = runCatching { buildLeveler(sessionId) }.getOrNull()
        }
        attach(player.audioSessionId)
        val listener = object : Player.Listener {
            // The leveler follows the player whenever it moves to a new audio session.
            override fun onAudioSessionIdChanged(audioSessionId: Int) = attach(audioSessionId)
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            runCatching { effect?.release() }
            effect = null
        }
    }
}

@RequiresApi(Build.VERSION_CODES.P)
private fun buildLeveler(sessionId: Int): DynamicsProcessing {
    // Two channels, no pre- or post-EQ, one multiband-compressor band and a limiter.
    val config = DynamicsProcessing.Config.Builder(
        DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
        2, false, 0, true, 1, false, 0, true,
    ).build()
    val dp = DynamicsProcessing(0, sessionId, config)
    // A single band cut off at 20000 Hz spans the audible range, so it acts as one broadband
    // compressor: ratio 3 above -28 dB, then 7 dB of post gain.
    dp.setMbcBandAllChannelsTo(
        0,
        DynamicsProcessing.MbcBand(
            true,
            20000f,
            5f,
            250f,
            3f,
            -28f,
            6f,
            -90f,
            1f,
            0f,
            7f,
        ),
    )
    // Ratio 10 above -3 dB catches peaks that the compressor's +7 dB post gain pushes up.
    dp.setLimiterAllChannelsTo(
        DynamicsProcessing.Limiter(
            true, true, 0,
            1.0f, 60f, 10f, -3f,
            0f,
        ),
    )
    dp.setEnabled(true)
    return dp
}

/**
 * Depth-first search. Exclude keeps the overlay's own view from being returned.
 */
private fun findPlayerView(root: View, player: Player, exclude: View): PlayerView? {
    if (root is PlayerView && root !== exclude && root.player === player) return root
    if (root is ViewGroup) repeat(root.childCount) { i ->
        findPlayerView(root.getChildAt(i), player, exclude)?.let { return it }
    }
    return null
}

@Composable
fun PipOverlay() {
    val player = PipState.player
    if (!PipState.active || player == null) return
    val context = LocalContext.current
    val pipView = remember(context) {
        PlayerView(context).apply {
        useController = false
        setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        setKeepContentOnPlayerReset(true)
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
    }
    AndroidView(factory = { pipView }, modifier = Modifier.fillMaxSize().background(Color.Black))
    androidx.compose.runtime.DisposableEffect(pipView, player) {
        val activity = context as? Activity
        // switchTargetView moves the output from the on-screen view, so one player never renders
        // into two views. With no such view, the overlay attaches directly.
        val swapView = (activity?.window?.decorView)?.let { findPlayerView(it, player, pipView) }
        if (swapView != null) androidx.media3.ui.PlayerView.switchTargetView(player, swapView, pipView)
        else pipView.setPlayer(player)
        onDispose {
        // The output goes back only if the original view is still attached. Otherwise the overlay
        // just lets go of the player.
        if (swapView != null && swapView.isAttachedToWindow) androidx.media3.ui.PlayerView.switchTargetView(player, pipView, swapView) else pipView.setPlayer(null)
    }
    }
}

/**
 * Unwraps the ContextWrapper chain to reach an Activity, and returns false if there is none.
 */
fun isInPictureInPicture(context: Context): Boolean {
    var c: Context = context
    while (c is ContextWrapper) { if (c is Activity) return c.isInPictureInPictureMode; c = c.baseContext }
    return false
}
