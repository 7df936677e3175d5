package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/** One page of the movie grid, each row shown through [setup]. */
suspend fun moviePage(
    context: Context, selection: CatalogDb.Selection,
    offset: Int, limit: Int, search: String?, setup: VodRepo.Setup,
): List<Movie> =
    CatalogDb.moviePage(context, selection, offset, limit, search).map { VodRepo.showMovie(setup, it) }
