/*
 * Returns a null content type for every index, though reading items[index] first still throws for
 * an index out of range.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

class ChannelItemTypeLambda(
    private val items: List<XtreamLiveChannel>
) {
    operator fun invoke(
        index: Int
    ): Any? {
        items[index]
        return null
    }
}
