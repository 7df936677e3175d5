/*
 * Starts catch-up playback of a past program on a channel and, if that channel is still the
 * selected one afterwards, records the actual start time and switches to fullscreen.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun replayProgram(
    target: XtreamLiveChannel,
    player: ExoPlayer,
    serverUrl: String, username: String, password: String,
    startMs: Long,
    programMinutes: Int,
    selectedChannel: MutableState<XtreamLiveChannel?>,
    catchupStartMs: MutableState<Long?>,
    fullscreen: MutableState<Boolean>,
) {
    // Any exception thrown by startCatchupPlayback, or a null result, ends the function without
    // touching any state.
    val actualStart = runCatching {
        startCatchupPlayback(player, target, serverUrl, username, password, startMs, programMinutes)
    }.getOrNull() ?: return
    // Only apply the replay state if the channel is still the selected one
    if (selectedChannel.value?.streamId == target.streamId) {
        catchupStartMs.value = actualStart
        fullscreen.value = true
    }
}
