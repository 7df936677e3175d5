package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodStream

suspend fun VodRepo.recentMovies(
    setup: VodRepo.Setup, visibleIds: Set<String>, context: Context, perSource: Int
): List<XtreamVodStream> {
    val sel = selection(setup, "ALL", visibleIds, SortMode.ADDED)
    // Each account gives its newest perSource movies, then all are merged newest first. For
    // example, 3 accounts with perSource 20 give up to 60 movies.
    return setup.accs.flatMap { accKey ->
        CatalogDb.moviePage(context, CatalogDb.Selection(listOf(accKey), visible = sel.visible, sort = sel.sort), 0, perSource)
            .map { showMovie(setup, it) }
    }.sortedByDescending { it.addedTimestamp }
}
