/*
 * Binds one channel to its select callback as a no-argument action that calls onSelect(channel).
 */
package com.galvotia.player.ui.multi

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ChannelSelectAction(
    private val onSelect: (XtreamLiveChannel) -> Unit,
    private val channel: XtreamLiveChannel,
) : () -> Unit {
    override operator fun invoke() {
        onSelect(channel)
    }
}
