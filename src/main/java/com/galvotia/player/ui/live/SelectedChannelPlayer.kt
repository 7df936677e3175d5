/*
 * Delays a channel switch and then plays the channel only if it is still the selected one, so a
 * selection that changes during the wait never starts the earlier stream.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.delay

internal suspend fun playIfStillSelected(
    channel: XtreamLiveChannel,
    player: ExoPlayer,
    serverUrl: String,
    username: String,
    password: String,
    selectedChannel: MutableState<XtreamLiveChannel?>,
) {
    val profile = SettingsStore.current.performanceProfile
    // Wait before switching streams; the wait depends on the performance profile
    val delayMs = when {
        // listVideoPreview wins over preloadEnabled; with neither set the wait is the longest, 350
        // ms.
        profile.listVideoPreview -> 120L
        profile.preloadEnabled -> 220L
        else -> 350L
    }
    delay(delayMs)
    // If the selection was cleared during the wait, nothing plays.
    val current = selectedChannel.value ?: return
    if (current.streamId == channel.streamId) {
        playChannel(player, channel, serverUrl, username, password)
    }
}
