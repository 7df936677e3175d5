package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/** Number of titles matching [selection]. */
suspend fun movieCount(context: Context, selection: CatalogDb.Selection): Int =
    CatalogDb.movieCount(context, selection)
