/*
 * Counts the series that match a catalog selection by delegating to VodRepo.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

private suspend fun seriesCountOf(context: Context, sel: CatalogDb.Selection): Int =
    VodRepo.seriesCount(context, sel)
