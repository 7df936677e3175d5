/*
 * Maps a lazy-list index to a content type by applying contentType to the channel at that index.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Adapter: content-types from the channel list. */
class SearchResultsContentTypeLambda(
    private val contentType: (XtreamLiveChannel) -> Any?,
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
