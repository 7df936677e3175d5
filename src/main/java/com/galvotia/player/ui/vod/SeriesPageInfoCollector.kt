package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.data.xtream.XtreamSeries

/**
 * With no visible items the last index falls back to 0.
 */
private fun LazyGridState.buildPageInfo(pager: CatalogPager<XtreamSeries>): Pair<Int, Int> {
    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    return Pair(last, pager.items.size)
}

internal suspend fun LazyGridState.collectSeriesPageInfo(pager: CatalogPager<XtreamSeries>) {
    // snapshotFlow emits only when the last visible index or the loaded item count changes.
    snapshotFlow { buildPageInfo(pager) }.collect(SeriesPagerSetup(pager))
}
