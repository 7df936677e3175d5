package com.galvotia.player.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.SettingsStore

@Composable
fun TunnelingFollowsSettings(player: ExoPlayer) {
    val tunneling = SettingsStore.state.collectAsState().value.tunneling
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
