/*
 * A zero-argument callback that passes its captured channel to onChannel. It fits where a click
 * handler takes no parameters.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class PortraitSearchChannelAction(
    private val onChannel: (XtreamLiveChannel) -> Unit,
    private val item: XtreamLiveChannel
) : () -> Unit {
    override operator fun invoke() {
        onChannel(item)
    }
}
