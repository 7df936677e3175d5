/*
 * Callback that opens the given recent channel by passing its stream id.
 */
package com.galvotia.player.ui.home

internal class OpenLiveChannelAction(
    private val onOpenChannel: (Int) -> Unit,
    private val item: RecentChannel,
) : () -> Unit {
    override fun invoke() {
        onOpenChannel(item.streamId)

    }

}
