/*
 * Fetches one page of series for a selection, passing offset and limit straight to
 * VodRepo.seriesPage.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries

private suspend fun seriesPageOf(
    context: Context,
    setup: VodRepo.Setup,
    selection: CatalogDb.Selection,
    offset: Int,
    limit: Int,
): List<XtreamSeries> = VodRepo.seriesPage(context, setup, selection, offset, limit)
