/*
 * Runs when a list row gains focus: stores the channel's streamId, not a position, in
 * focusedListChannelId and reports the channel to onChannelFocused only outside selection mode.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ListChannelFocusAction(
    private val channel: XtreamLiveChannel,
    private val selecting: Boolean,
    private val focusedListChannelId: MutableState<Int?>,
    private val onChannelFocused: (XtreamLiveChannel) -> Unit
) : () -> Unit {
    override fun invoke() {
        focusedListChannelId.value = channel.streamId
        if (!selecting) onChannelFocused(channel)
    }
}
