package com.galvotia.player.ui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.LivaMediaSource
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory

@Composable
fun TunnelingFollowsSettings(player: ExoPlayer) {
    val tunneling = SettingsStore.state.collectAsState().value.tunneling
    // The video decoder and each new input format are logged with the tunneling in effect.
    DisposableEffect(player) {
        val decoderListener = VideoDecoderListener(player)
        player.addAnalyticsListener(decoderListener)
        AnalyticsListenerRemoval(player, decoderListener)
    }
    LaunchedEffect(player, tunneling) {
        runCatching {
            // Players without a DefaultTrackSelector are left untouched, and any failure here is
            // swallowed.
            val selector = player.trackSelector as? DefaultTrackSelector ?: return@runCatching
            // Parameters are reassigned only on a real change, so recomposing with the same
            // setting neither resets the selector nor adds a journal entry.
            if (selector.parameters.tunnelingEnabled != tunneling) {
                selector.parameters = selector.buildUponParameters().setTunnelingEnabled(tunneling).build()
                ErrorJournal.log("VIDEO", "tünel ${if (tunneling) "açık" else "kapalı"}")
            }
        }
    }
}

/** ffmpeg'in video renderer'larını çıkarır; ffmpeg yalnızca ses için kalır,
 *  video platformun kendi decoder'ına bırakılır. Olay dinleyicileri olduğu
 *  gibi geçirilir. */
internal fun withoutFfmpegVideo(base: RenderersFactory): RenderersFactory =
    RenderersFactory { eventHandler, vLsn, aLsn, tLsn, mLsn ->
        base.createRenderers(eventHandler, vLsn, aLsn, tLsn, mLsn)
            .filter {
                // Every non-video renderer passes; a video renderer is dropped only when its class
                // name contains "ffmpeg".
                it.trackType != C.TRACK_TYPE_VIDEO ||
                    !it.javaClass.name.contains("ffmpeg", ignoreCase = true)
            }
            .toTypedArray()
    }

/**
 * A player built with the playback settings: the decoder choice, the network buffer and the Dolby
 * preferences. Live, movies, the split screen and the multi-screen tiles ([tile], with their
 * smaller buffers) all build theirs here; [configure] adds a screen's own builder settings.
 */
fun buildPlayer(
    context: Context,
    mediaSourceFactory: MediaSource.Factory = LivaMediaSource.factory(context, SettingsStore.current.userAgent.trim()),
    tile: Boolean = false,
    configure: ExoPlayer.Builder.() -> Unit = {},
): ExoPlayer {
    val settings = SettingsStore.current
    // Only HARDWARE turns the extension renderers off. Every other mode, SOFTWARE included, keeps
    // them on.
    val extensionMode = when (settings.decoder) {
        DecoderMode.HARDWARE -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
    }
    // Min buffer, max buffer, buffer for playback, buffer after rebuffer (ms), by buffer mode.
    val buffers = if (!tile) settings.buffer.run {
        intArrayOf(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForRebufferMs)
    } else when (settings.buffer.ordinal) {
        // Chosen by ordinal: 0 gives the smallest set, 2 the largest, and any other value the
        // middle one. Reordering the buffer enum changes which set applies.
        0 -> intArrayOf(8_000, 20_000, 500, 2_000)
        2 -> intArrayOf(25_000, 70_000, 1_500, 5_000)
        else -> intArrayOf(15_000, 50_000, 700, 3_000)
    }
    val softwareOnly = settings.decoder == DecoderMode.SOFTWARE
    val renderers = NextRenderersFactory(context)
        .setEnableDecoderFallback(true)
        .setExtensionRendererMode(extensionMode)
    val selector = if (settings.decoder == DecoderMode.SOFTWARE) {
        AudioDecoders.SOFTWARE_ONLY
    } else {
        MediaCodecSelector.DEFAULT
    }
    // The second flag is true whenever extensions are on. The third is true only when they are on
    // and the mode isn't SOFTWARE.
    renderers.setMediaCodecSelector(
        AudioDecoders.selector(
            selector,
            extensionMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF,
            !softwareOnly && extensionMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF,
        )
    )
    // In software mode the FFmpeg video renderer is left out.
    val renderersFactory: RenderersFactory = if (softwareOnly) withoutFfmpegVideo(renderers) else renderers
    val builder = ExoPlayer.Builder(context, renderersFactory)
        .setLoadControl(
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    buffers[0], buffers[1], buffers[2], buffers[3],
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
        )
    builder.setMediaSourceFactory(mediaSourceFactory)
    builder.configure()
    val player = builder.build()
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .also { applyDolbyPreferences(it, settings) }
        .build()
    player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
    // handleAudioFocus is false. With two players on screen, one taking audio focus would make the
    // other lose it. Which tile is heard is decided by volume instead.
    player.setAudioAttributes(
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build(),
        false,
    )
    player.playWhenReady = true
    return player
}
