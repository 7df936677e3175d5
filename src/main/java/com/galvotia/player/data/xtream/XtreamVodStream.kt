/*
 * Holds one VOD list entry: its id, category, artwork, rating and added timestamp.
 */
package com.galvotia.player.data.xtream

data class XtreamVodStream(
    val streamId: Int,
    val name: String,
    val categoryId: String,
    val icon: String,
    val containerExtension: String,
    val rating: String,
    val addedTimestamp: Long,
)
