/*
 * Turns an index into an item key by passing the index and the channel at that position to key.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

class ChannelItemKeyLambda(
    private val key: (Int, XtreamLiveChannel) -> Any,
    private val items: List<XtreamLiveChannel>
) {
    operator fun invoke(
        index: Int
    ): Any = key(index, items[index])
}
