/*
 * Lets series be grouped by category id, taking a fresh iterator over the wrapped iterable on
 * every sourceIterator call.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.xtream.XtreamSeries

class SeriesCategoryGrouping(
    private val source: Iterable<XtreamSeries>,
) : Grouping<XtreamSeries, String?> {
    /**
     * Series without a category id fall under the one null key.
     */
    override fun keyOf(element: XtreamSeries): String? = element.categoryId
    override fun sourceIterator(): Iterator<XtreamSeries> = source.iterator()
}
