/*
 * After a short delay, gathers logo URLs for the first 16 shown channels of the current category
 * and its two neighbours, drops blank, already cached and duplicate URLs, then warms the rest in
 * one call.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.delay

/** Calienta en segundo plano los logos de la categoría actual y de sus vecinas. */
internal suspend fun prefetchLogosAround(
    categoryEntries: List<CategoryEntry>,
    categoryId: String,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    panelContext: Context,
) {
    delay(40L)
    // Order is current, next, then previous; an id missing from categoryEntries leaves only the
    // current category.
    val neighbors = buildList {
        add(categoryId)
        val idx = categoryEntries.indexOfFirst { it.id == categoryId }
        if (idx >= 0) {
            // getOrNull skips a neighbour past either end, so idx 0 adds only the entry at index
            // 1.
            categoryEntries.getOrNull(idx + 1)?.let { add(it.id) }
            categoryEntries.getOrNull(idx - 1)?.let { add(it.id) }
        }
    }
    // Solo los primeros 16 canales de cada categoría.
    val urls = neighbors.flatMap { id ->
        channelsShownFor(channels, channelsByCategory, favorites, id)
            .take(16)
            .map { it.streamIcon.trim() }
    }.filter { it.isNotEmpty() && cachedChannelLogo(it) == null }.distinct()
    // Any failure from warming is caught and dropped.
    if (urls.isNotEmpty()) runCatching { warmChannelLogoBitmaps(panelContext, urls) }
}
