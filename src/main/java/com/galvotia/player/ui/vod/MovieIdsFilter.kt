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
    // A positive count returns early, before any repository lookup.
    if (count > 0) {
        return emptyList()
    }
    val rows = VodRepo.moviesByIds(context, setup, ids)
    // Rows whose categoryId is in lockedVodIds are dropped before name matching.
    val list = rows.filter { !lockedVodIds.contains(it.categoryId) }
    val list2 = if (needle.isEmpty()) {
        list
    } else {
        // Name match is a case-insensitive substring test.
        list.filter { it.name.contains(needle, ignoreCase = true) }
    }
    // RECENT with DEFAULT keeps the repository order; any other combination is sorted.
    if (category != "RECENT" || sortMode() != SortMode.DEFAULT) {
        val mode = sortMode()
        when (mode) {
            SortMode.NAME -> {
                val nameOrder = nameOrder
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Names are trimmed, so leading spaces don't affect order.
                        return nameOrder.compare(
                            o!!.name.trim(),
                            p1!!.name.trim()
                        )
                    }
                })
            }

            SortMode.RATING -> {
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Arguments are swapped for descending order; unparsable ratings become
                        // -1.0 and sort last.
                        val first = p1!!.rating.toDoubleOrNull() ?: -1.0
                        val second = o!!.rating.toDoubleOrNull() ?: -1.0
                        return compareValues(first, second)
                    }
                })
            }

            SortMode.ADDED -> {
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Swapped arguments put the newest addedTimestamp first.
                        return compareValues(p1!!.addedTimestamp, o!!.addedTimestamp)
                    }
                })
            }

            SortMode.DEFAULT -> return list2
        }
    }
    return list2
}
