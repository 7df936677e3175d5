package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Each account gets its own page of up to perSource newest series, so the result can hold accounts
 * × perSource items.
 */
internal suspend fun recentSeries(setup: VodRepo.Setup, visibleIds: Set<String>, context: Context, perSource: Int): List<SeriesItem> {
    val sel = VodRepo.selection(setup, "ALL", visibleIds, SortMode.ADDED)
    val merged = setup.accs.flatMap { acc ->
        CatalogDb.seriesPage(context, CatalogDb.Selection(listOf(acc), visible = sel.visible, sort = sel.sort), 0, perSource)
            .map { VodRepo.showSeries(setup, it) }
    }
    // Per-account pages are sorted separately; this re-sort interleaves them newest first.
    return merged.sortedByDescending { it.added }
}
