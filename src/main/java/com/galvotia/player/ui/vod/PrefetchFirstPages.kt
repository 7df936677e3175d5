package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** تسخين الصفحة الأولى من الأقسام خلفياً؛ تُتجاهَل الأخطاء. */
suspend fun VodRepo.prefetchFirstPages(
    categoryIds: List<String>, setup: VodRepo.Setup, visibleIds: Set<String>,
    sort: SortMode, series: Boolean, context: Context
) {
    for (catId in categoryIds) {
        // Stops between categories once the caller is cancelled.
        currentCoroutineContext().ensureActive()
        // These two lists are not plain categories, so they are not prefetched.
        if (catId == "RECENT" || catId == "FAVORITES") continue
        val selection = selection(setup, catId, visibleIds, sort)
        val key = if (series) seriesCacheKey(selection) else movieCacheKey(selection)
        // A page that is already cached is not loaded again.
        if (CatalogPager.isCached(key)) continue
        runCatching {
            if (series) {
                val items = CatalogDb.seriesPage(context, selection, 0, 120)
                    .map { showSeries(setup, it) }
                // A short page is the whole category: 37 items means a total of 37 with no count
                // query. A full page of 120 needs the count.
                val total = if (items.size < 120) items.size
                            else CatalogDb.seriesCount(context, selection)
                CatalogPager.prefill(key, items, total)
            } else {
                val items = CatalogDb.moviePage(context, selection, 0, 120)
                    .map { showMovie(setup, it) }
                val total = if (items.size < 120) items.size
                            else CatalogDb.movieCount(context, selection)
                CatalogPager.prefill(key, items, total)
            }
        }
    }
}
