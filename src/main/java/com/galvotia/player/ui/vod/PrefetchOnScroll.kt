/*
 * Requests more catalog items as a poster grid scrolls near the end of what is loaded.
 * visibleRange reads the last visible index and the loaded count. snapshotFlow emits that pair
 * again whenever the state it reads changes, and each emission is checked against a 40-item
 * threshold.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.data.xtream.XtreamVodStream
import kotlinx.coroutines.flow.FlowCollector

private fun visibleRange(
    gridState: LazyGridState,
    pager: CatalogPager<XtreamVodStream>,
): Pair<Int, Int> {
    // With no visible items the index falls back to 0.
    val lastOrNull = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
    return Pair(
        lastOrNull?.index ?: 0,
        pager.items.size
    )
}

internal suspend fun prefetchOnScroll(
    posterGridState: LazyGridState,
    pager: CatalogPager<XtreamVodStream>,
) {
    snapshotFlow { visibleRange(posterGridState, pager) }.collect(object : FlowCollector<Pair<Int, Int>> {
        override suspend fun emit(value: Pair<Int, Int>) {
            val event = value
            val index = event.first
            val count = event.second
            // Load more once the last visible item is within 40 items of the end.
            if (count <= 0 || index < count - 40) {
                return
            }
            pager.more(240)
        }
    })
}
