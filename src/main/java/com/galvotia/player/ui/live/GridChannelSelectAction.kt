/*
 * Click on a grid cell: in selection mode it toggles the channel's streamId in LiveChannelSelect;
 * otherwise it passes the channel to onChannelClick.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class GridChannelSelectAction(
    private val selecting: Boolean,
    private val channel: XtreamLiveChannel,
    private val onChannelClick: (XtreamLiveChannel) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (selecting) LiveChannelSelect.toggle(channel.streamId) else onChannelClick(channel)
    }
}
