package com.galvotia.player.ui.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.ui.common.connectionCheckDelay
import kotlinx.coroutines.delay

/**
 * Polls the active and maximum connection count of the stream's account while [enabled].
 * Yields null for M3U sources, failed requests or accounts without a connection limit.
 */
@Composable
fun rememberLiveConnectionCount(
    enabled: Boolean,
    streamId: Int,
    serverUrl: String,
    username: String,
    password: String,
): Pair<Int, Int>? {
    var count by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Restarts only when enabled or streamId change, so new credentials alone do not restart
    // polling.
    LaunchedEffect(enabled, streamId) {
        if (!enabled) {
            count = null
            return@LaunchedEffect
        }
        var attempt = 0
        while (true) {
            // Waits before every request, including the first; the attempt counter only resets
            // when the effect restarts.
            delay(connectionCheckDelay(attempt++))
            val entry = MergedLive.resolve(streamId)
            val listAccount = entry?.account
            val catalogUrl = listAccount?.serverUrl ?: serverUrl
            // No connection count for M3U playlists.
            val isM3u = M3uSource.isM3u(catalogUrl)
            count = if (isM3u) null else {
                // Query the account the merged entry belongs to, falling back to the given credentials.
                val api = if (entry != null && listAccount != null) {
                    XtreamApi(listAccount.serverUrl, listAccount.username, listAccount.password)
                } else {
                    XtreamApi(serverUrl, username, password)
                }
                api.loadAccountInfo().getOrNull()
                    ?.takeIf { it.maxConnections > 0 }
                    ?.let { Pair(it.activeConnections, it.maxConnections) }
            }
        }
    }
    return count
}

/** Switches to the next audio track, wrapping around; false when fewer than two exist. */
fun ExoPlayer.selectNextAudioTrack(): Boolean {
    val info = audioTrackInfo()
    val count = info.count
    if (count < 2) return false
    // Wraps to the first track, e.g. 3 tracks with index 2 selected gives 0.
    val nextIndex = (info.selectedIndex + 1).mod(count)
    var seen = 0
    // Counts tracks across all audio groups in order, so this flat index must follow the same
    // order as audioTrackInfo.
    for (group in currentTracks.groups) {
        if (group.type != C.TRACK_TYPE_AUDIO) continue
        for (i in 0 until group.length) {
            if (seen == nextIndex) {
                // Replaces any earlier audio override instead of adding a second one.
                trackSelectionParameters = trackSelectionParameters
                    .buildUpon()
                    .setOverrideForType(
                        TrackSelectionOverride(group.mediaTrackGroup, i),
                    ).build()
                return true
            }
            seen++
        }
    }
    // Reached only when fewer audio tracks are found than nextIndex needs.
    return false
}

/**
 * Unknown codec names come back upper-cased; blank or dash values give an empty badge.
 */
fun String.videoCodecBadge(): String = when (uppercase()) {
    "AVC" -> "H.264"
    "HEVC" -> "H.265"
    "AV01" -> "AV1"
    "VP9", "X-VND.ON2.VP9" -> "VP9"
    "DOLBY-VISION" -> "Dolby Vision"
    "MPEG2", "MPEG2VIDEO", "MP2V" -> "MPEG-2"
    "MP4V-ES" -> "MPEG-4"
    "", "\u2014" -> ""
    else -> uppercase()
}
