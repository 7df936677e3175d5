/*
 * One episode of a series, linked to it by seriesId, with its season, number and display fields.
 */
package com.galvotia.player.data.xtream

data class XtreamEpisode(
    val episodeId: String,
    val seriesId: Int,
    val season: Int,
    val episodeNumber: Int,
    val title: String,
    val containerExtension: String,
    val plot: String,
    val durationSeconds: Int,
    val cover: String,
)
