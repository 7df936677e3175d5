/*
 * Holds one VOD item's detailed metadata, including duration in seconds and the container
 * extension of its stream.
 */
package com.galvotia.player.data.xtream

data class XtreamVodDetail(
    val streamId: Int,
    val plot: String,
    val cast: String,
    val director: String,
    val genre: String,
    val releaseDate: String,
    val durationSeconds: Int,
    val rating: String,
    val cover: String,
    val backdrop: String,
    val youtubeTrailer: String,
    val containerExtension: String,
)
