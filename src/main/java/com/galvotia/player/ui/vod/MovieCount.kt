package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Counts movies matching selection through VodRepo.
 */
private suspend fun movieCount(context: Context, selection: CatalogDb.Selection): Int {
    return VodRepo.movieCount(context, selection)
}
