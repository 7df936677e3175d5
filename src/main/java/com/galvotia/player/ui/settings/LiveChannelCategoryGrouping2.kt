/*
 * Keys live channels by category id exactly as LiveChannelCategoryGrouping does, reading them from
 * the wrapped iterable.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.xtream.XtreamLiveChannel

class LiveChannelCategoryGrouping2(
    private val source: Iterable<XtreamLiveChannel>,
) : Grouping<XtreamLiveChannel, String?> {
    /**
     * A null category id is kept as a key of its own.
     */
    override fun keyOf(element: XtreamLiveChannel): String? = element.categoryId
    /**
     * Each call starts a fresh pass over source.
     */
    override fun sourceIterator(): Iterator<XtreamLiveChannel> = source.iterator()
}
