/*
 * Fetches one page of movies for a catalog selection by passing offset and limit to
 * VodRepo.moviePage.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

private suspend fun moviePageResult(
    context: Context,
    setup: VodRepo.Setup,
    selection: CatalogDb.Selection, offset: Int, limit: Int,
) = VodRepo.moviePage(context, setup, selection, offset, limit)
