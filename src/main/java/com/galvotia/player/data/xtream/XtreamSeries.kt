package com.galvotia.player.data.xtream

/**
 * Dizi modeli.
 */
data class XtreamSeries(
    val seriesId: Int,
    val name: String,
    val categoryId: String,
    val cover: String,
    val plot: String,
    val rating: String,
    val lastModified: Long
)
