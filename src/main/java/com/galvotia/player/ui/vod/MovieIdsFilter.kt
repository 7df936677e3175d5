/*
 * Loads movies by id, drops those in locked categories, and applies an optional case-insensitive
 * name filter. It then sorts the result, except in RECENT with DEFAULT sort.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamVodStream

private suspend fun movieIdsFilter(
    context: Context,
    setup: VodRepo.Setup, ids: List<Int>,
    needle: String, category: String, lockedVodIds: Set<String>,
    sortMode: () -> SortMode,
    count: Int,
): List<XtreamVodStream> {
    // A positive count returns empty before the repository is queried.
    if (count > 0) {
        return emptyList()
    }
    val rows = VodRepo.moviesByIds(context, setup, ids)
    val list = rows.filter { !lockedVodIds.contains(it.categoryId) }
    val list2 = if (needle.isEmpty()) {
        list
    } else {
        list.filter { it.name.contains(needle, ignoreCase = true) }
    }
    // RECENT with DEFAULT sort keeps the order from moviesByIds.
    if (category != "RECENT" || sortMode() != SortMode.DEFAULT) {
        return VodRepo.sortMovies(list2, sortMode())
    }
    return list2
}
