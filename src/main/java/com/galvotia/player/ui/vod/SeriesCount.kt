package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Delegates to CatalogDb with the selection unchanged.
 */
internal suspend fun seriesCount(context: Context, selection: CatalogDb.Selection): Int = CatalogDb.seriesCount(context, selection)
