/*
 * Draws one live channel in a lazy list by handing the channel at an index to
 * FullscreenChannelItem. Its flags are computed against the current channel and the favourite set.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class PortraitLiveItem(
    private val items: List<XtreamLiveChannel>,
    private val currentChannel: XtreamLiveChannel,
    private val favoriteIds: Set<Int>,
    private val onLongPress: (XtreamLiveChannel) -> Unit,
    private val mixed: Boolean,
    private val currentTime: Long,
    private val onPlay: (XtreamLiveChannel, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Selection and favourite checks compare streamId, not the channel objects. The time is
        // floored to the whole minute, so 125_000 ms becomes 120_000 and the value changes only
        // once per minute. A tap plays with false.
        FullscreenChannelItem(
            channel = channel,
            isSelected = channel.streamId == currentChannel.streamId,
            isFavorite = channel.streamId in favoriteIds,
            onLongPress = { onLongPress(channel) },
            showSourceDot = mixed,
            forceFullSize = true,
            nowMillis = currentTime / 60_000L * 60_000L,
            onClick = { onPlay(channel, false) }
        )
    }
}
