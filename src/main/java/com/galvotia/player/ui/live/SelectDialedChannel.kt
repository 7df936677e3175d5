package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.delay

/**
 * Commits the digits dialed so far: waits 1.5 seconds, clears the buffer, then selects the
 * matching channel (if any and different) and reveals the controls.
 */
internal suspend fun selectDialedChannel(
    currentChannel: XtreamLiveChannel,
    onChannelSelected: (XtreamLiveChannel) -> Unit,
    wakeControls: () -> Unit,
    dialed: MutableState<String>,
    channelNumbers: Map<Int, Int>,
    channels: List<XtreamLiveChannel>,
) {
    delay(1500L)
    // Empty or overflowing digit strings give null, so nothing is selected.
    val number = dialed.value.toIntOrNull()
    // Cleared even when nothing matches.
    dialed.value = ""
    val target = number?.let { channelForNumber(channelNumbers, channels, it) }
    // Dialing the current channel's number leaves the controls hidden.
    if (target != null && target.streamId != currentChannel.streamId) {
        onChannelSelected(target)
        wakeControls()
    }
}
