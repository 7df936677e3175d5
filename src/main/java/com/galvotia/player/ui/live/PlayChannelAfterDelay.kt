/*
 * Waits 120 ms, then plays the given channel only if it is still the selected one.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.delay

internal suspend fun playChannelAfterDelay(
    nextChannel: XtreamLiveChannel,
    player: ExoPlayer,
    serverUrl: String,
    username: String,
    password: String,
    selectedChannel: MutableState<XtreamLiveChannel?>,
) {
    delay(120)
    // Channels are compared by stream id, and a null selection also skips playback.
    if (selectedChannel.value?.streamId != nextChannel.streamId) return
    playChannel(player, nextChannel, serverUrl, username, password)
}
