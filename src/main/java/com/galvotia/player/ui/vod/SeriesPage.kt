package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * needle is passed to the query; each row goes through showSeries for display.
 */
internal suspend fun seriesPage(context: Context, selection: CatalogDb.Selection?, offset: Int, limit: Int, needle: String?, setup: VodRepo.Setup): List<SeriesItem> =
    CatalogDb.seriesPage(context, selection, offset, limit, needle).map { VodRepo.showSeries(setup, it) }
