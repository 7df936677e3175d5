package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodStream

private suspend fun movieSearchResult(
    context: Context,
    setup: VodRepo.Setup,
    selection: CatalogDb.Selection, needle: String,
    count: Int,
): List<XtreamVodStream> {
    // A count of zero or less skips the repository search and returns an empty list.
    return if (count <= 0) emptyList() else VodRepo.movieSearch(context, setup, selection, needle)
}
