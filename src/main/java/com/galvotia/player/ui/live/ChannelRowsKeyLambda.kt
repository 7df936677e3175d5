package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * `key` function for the drawer channel list: returns the [key] of the channel at the given index of [items].
 */
class ChannelRowsKeyLambda(
    private val key: (XtreamLiveChannel) -> Any,
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any {
    /**
     * The key comes from the channel itself rather than its position, and the index must lie
     * inside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
