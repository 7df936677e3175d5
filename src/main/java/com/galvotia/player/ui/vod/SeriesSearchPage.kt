/*
 * Searches series within a selection through VodRepo, but returns an empty list without searching
 * whenever gate is positive.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries

private suspend fun seriesSearchPage(
    context: Context,
    setup: VodRepo.Setup,
    sel: CatalogDb.Selection,
    query: String,
    gate: Int,
): List<XtreamSeries> = if (gate > 0) emptyList() else VodRepo.seriesSearch(context, setup, sel, query)
