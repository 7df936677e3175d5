/*
 * Wraps an iterable of live channels as a Grouping, taking each channel's key from keyOf and its
 * elements from sourceIterator.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Groups live channels by their category id. */
class LiveChannelCategoryGrouping(
    private val source: Iterable<XtreamLiveChannel>,
) : Grouping<XtreamLiveChannel, String?> {
    /**
     * Channels whose category id is null all share the single null key.
     */
    override fun keyOf(element: XtreamLiveChannel): String? = element.categoryId
    /**
     * A new iterator is taken from source on every call, so each pass reads the iterable again.
     */
    override fun sourceIterator(): Iterator<XtreamLiveChannel> = source.iterator()
}
