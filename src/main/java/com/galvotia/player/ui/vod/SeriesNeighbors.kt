/*
 * Gives this package a suspending shortcut that hands its arguments to VodRepo.seriesPage.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Arguments pass through unchanged and in order; the inferred return type follows seriesPage.
 */
internal suspend fun seriesNeighbors(context: Context, setup: VodRepo.Setup, selection: CatalogDb.Selection, index: Int, span: Int) =
    VodRepo.seriesPage(context, setup, selection, index, span)
