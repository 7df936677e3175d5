package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Loads the movie page of [size] titles at [cursor] for [selection], with no
 * search filter.
 */
suspend fun movieNeighbors(
    context: Context, setup: VodRepo.Setup, selection: CatalogDb.Selection, cursor: Int, size: Int,
) = VodRepo.moviePage(context, setup, selection, cursor, size)
