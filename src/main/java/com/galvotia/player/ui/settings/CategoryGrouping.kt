/*
 * Adapts an iterable of live channels to Kotlin's Grouping keyed by categoryId, so callers can use
 * eachCount, fold or aggregate per category.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Groups channels by their category. */
class CategoryGrouping(private val source: Iterable<XtreamLiveChannel>) : Grouping<XtreamLiveChannel, String> {
    override fun keyOf(element: XtreamLiveChannel): String =
        element.categoryId

    override fun sourceIterator(): Iterator<XtreamLiveChannel> =
        source.iterator()
}
