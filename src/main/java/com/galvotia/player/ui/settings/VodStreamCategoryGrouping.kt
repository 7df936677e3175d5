/*
 * Lets VOD streams be grouped by category id, taking a fresh iterator over the wrapped iterable on
 * every sourceIterator call.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.xtream.XtreamVodStream

class VodStreamCategoryGrouping(
    private val source: Iterable<XtreamVodStream>,
) : Grouping<XtreamVodStream, String?> {
    /**
     * Streams without a category id fall under the one null key.
     */
    override fun keyOf(element: XtreamVodStream): String? = element.categoryId
    override fun sourceIterator(): Iterator<XtreamVodStream> = source.iterator()
}
