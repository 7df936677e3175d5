package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Adapter: lazy-list keys from the channel list. */
class SearchResultsKeyLambda(
    private val key: (XtreamLiveChannel) -> Any,
    private val items: List<XtreamLiveChannel>,
) : (Int) -> Any {
    /**
     * The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
