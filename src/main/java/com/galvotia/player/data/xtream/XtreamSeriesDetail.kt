package com.galvotia.player.data.xtream

/**
 * Dizi detayları ve bölümleri.
 */
data class XtreamSeriesDetail(
    val seriesId: Int,
    val plot: String,
    val cover: String,
    val backdrop: String,
    val cast: String,
    val director: String,
    val genre: String,
    val releaseDate: String,
    val rating: String,
    val youtubeTrailer: String,
    val episodesBySeason: Map<Int, List<XtreamEpisode>>
)
