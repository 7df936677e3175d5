package com.galvotia.player.ui.vod

import androidx.compose.ui.graphics.Color

/**
 * Maps a series category id to its color.
 */
internal object SeriesCategoryColor : Function1<String, Color?> {
    /**
     * GroupedRowItem calls the same mapping directly, so colors stay consistent across both paths.
     */
    override fun invoke(categoryId: String): Color? =
        MergedVod.seriesCategoryColor(categoryId)
}
