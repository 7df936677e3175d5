package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Key lambda for the channel list's `itemsIndexed`: applies the caller's key
 * function to the index and the item at that index.
 */
private class ChannelKeyFunction(
    private val key: (Int, XtreamLiveChannel) -> Any,
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any {
    /**
     * items[index] throws for an index outside items, so the item count given to itemsIndexed must
     * not exceed this list's size.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
