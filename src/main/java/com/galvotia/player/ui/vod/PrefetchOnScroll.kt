package com.galvotia.player.ui.vod

import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.data.xtream.XtreamVodStream
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ge1
import unnamed.qe1

private fun visibleRange(
    gridState: qe1,
    pager: CatalogPager<XtreamVodStream>,
): Pair<Int, Int> {
    // With no visible items the index falls back to 0.
    val lastOrNull = gridState.g().m.lastOrNull() as ge1?
    return Pair(
        lastOrNull?.a ?: 0,
        pager.items.size
    )
}

private suspend fun prefetchOnScroll(
    posterGridState: qe1,
    pager: CatalogPager<XtreamVodStream>,
) {
    // snapshotFlow emits only when the pair changes, so unchanged positions don't re-request.
    snapshotFlow { visibleRange(posterGridState, pager) }.collect(object : FlowCollector<Pair<Int, Int>> {
        override suspend fun emit(value: Pair<Int, Int>) {
            val event = value
            val index = event.first
            val count = event.second
            // Load more once the last visible item is within 40 items of the end.
            if (count <= 0 || index < count - 40) {
                return
            }
            // With 500 items loaded, this fires once the index reaches 460.
            pager.more(240)
        }
    })
}
