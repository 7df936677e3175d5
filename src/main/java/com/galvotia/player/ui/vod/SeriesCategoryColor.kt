package com.galvotia.player.ui.vod

import unnamed.r00
import unnamed.tv0

/**
 * Maps a series category id to its color.
 */
internal object SeriesCategoryColor : tv0<String, r00> {
    /**
     * GroupedRowItem calls the same mapping directly, so colors stay consistent across both paths.
     */
    override fun invoke(categoryId: String): r00 =
        MergedVod.seriesCategoryColor_ijrfgN4(categoryId)
}
