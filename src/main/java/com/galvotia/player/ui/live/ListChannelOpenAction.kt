/*
 * Opens a list channel by passing its streamId to LiveChannelActions.open, with no check of
 * selection mode.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ListChannelOpenAction(
    private val channel: XtreamLiveChannel
) : () -> Unit {
    override fun invoke() {
        LiveChannelActions.open(channel.streamId)
    }
}
