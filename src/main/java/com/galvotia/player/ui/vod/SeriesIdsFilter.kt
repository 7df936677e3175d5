/*
 * Loads series by id, drops those in locked categories, optionally filters by name, then orders
 * them by the chosen sort mode.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamSeries

private suspend fun seriesIdsFilter(
    context: Context,
    setup: VodRepo.Setup,
    ids: List<Int>,
    category: String,
    query: String,
    seqLocked: Set<String>,
    it: SortMode,
    gate: Int,
): List<XtreamSeries> {
    // Any positive gate returns an empty list before any lookup.
    if (gate > 0) return emptyList()
    var kept =
        VodRepo.seriesByIds(context, setup, ids).filter {
            it.categoryId !in seqLocked
        }
    // Name matching ignores case, and an empty query keeps every series.
    if (query.isNotEmpty()) kept = kept.filter { it.name.contains(query, true) }
    return when {
        // DEFAULT keeps the repository order, RECENT included.
        category == "RECENT" && it == SortMode.DEFAULT -> kept
        it == SortMode.DEFAULT -> kept
        it == SortMode.ADDED -> kept.sortedWith(seriesAddedComparator)
        it == SortMode.RATING -> kept.sortedWith(seriesRatingComparator)
        it == SortMode.NAME -> kept.sortedWith(seriesNameComparator)

        else -> throw NoWhenBranchMatchedException()
    }
}
