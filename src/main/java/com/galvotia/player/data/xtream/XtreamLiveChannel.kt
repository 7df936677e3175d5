package com.galvotia.player.data.xtream

/**
 * Kanal canlı akışı modeli.
 */
data class XtreamLiveChannel(
    val streamId: Int,
    val name: String,
    val categoryId: String,
    val streamIcon: String,
    val streamType: String,
    val epgChannelId: String,
    val tvArchive: Boolean = false,
    val tvArchiveDays: Int = 0
)
