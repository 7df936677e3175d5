package com.galvotia.player.ui.live

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Longest catch-up stream asked of the server, in minutes. */
internal const val CATCHUP_MAX_MINUTES = 240

/**
 * Plays [minutes] of [channel]'s archive from [startMs] on [player], in the shape its server
 * accepts (a merged channel asks its own account). The start is rounded down to the minute and
 * the length capped at [CATCHUP_MAX_MINUTES]. Returns the start played, or null when the channel
 * keeps no archive.
 */
suspend fun startCatchupPlayback(
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    serverUrl: String,
    username: String,
    password: String,
    startMs: Long,
    minutes: Int,
): Long? {
    val entry = MergedLive.resolve(channel.streamId)
    val real = entry?.real ?: channel
    if (!real.tvArchive) return null
    val api = if (entry != null) {
        XtreamApi(entry.account.serverUrl, entry.account.username, entry.account.password)
    } else {
        XtreamApi(serverUrl, username, password)
    }
    val start = startMs - startMs % 60_000L
    val url = api.catchupUrl(real.streamId, start, minutes.coerceIn(1, CATCHUP_MAX_MINUTES), api.serverZone())
    withContext(Dispatchers.Main) {
        player.setMediaItem(MediaItem.Builder().setUri(url).setMimeType(api.catchupMime()).build())
        player.prepare()
        player.playWhenReady = true
    }
    return start
}
