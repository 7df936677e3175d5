package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * `contentType` function for the drawer channel list: returns the [contentType] of the channel at the given index of [items].
 */
class ChannelRowsContentTypeLambda(
    private val contentType: (XtreamLiveChannel) -> Any?,
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any? {
    /**
     * Channels whose contentType is null all share one content type, and the index must lie inside
     * items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
