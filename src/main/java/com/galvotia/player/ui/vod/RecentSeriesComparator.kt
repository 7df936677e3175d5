/*
 * Sorts series newest-first by lastModified.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries
import java.util.Comparator

class RecentSeriesComparator : Comparator<XtreamSeries> {
    /**
     * Passing b before a reverses the natural ascending order.
     */
    override fun compare(a: XtreamSeries, b: XtreamSeries): Int =
        compareValues(b.lastModified, a.lastModified)
}
