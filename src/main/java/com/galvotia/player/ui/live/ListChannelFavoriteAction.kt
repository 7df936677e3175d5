/*
 * Favorite click on a list row: forwards only the channel's streamId, so the callback works with
 * ids rather than channel objects.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ListChannelFavoriteAction(
    private val channel: XtreamLiveChannel,
    private val onFavoriteClick: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onFavoriteClick(channel.streamId)
    }
}
