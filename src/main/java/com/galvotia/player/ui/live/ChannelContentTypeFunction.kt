package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Content-type lambda for the channel list's `itemsIndexed`: every item shares
 * the default `null` content type.
 */
private class ChannelContentTypeFunction(
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any? {
    /**
     * Every index maps to null, so header rows and channel rows share a single content type.
     */
    override fun invoke(index: Int): Any? {
        val channel = items[index]
        return null
    }
}
