package com.galvotia.player.ui.common

/**
 * Snapshot of the current playback technical stats.
 *
 * The first five text fields default to "—" and the remaining text fields default to blank.
 */
data class PlaybackStats(
    val resolution: String = "—",
    val videoCodec: String = "—",
    val audioCodec: String = "—",
    val frameRate: String = "—",
    val bitrate: String = "—",
    val dropped: Int = 0,
    val bufferedMs: Long = 0L,
    val quality: String = "",
    val hdr: String = "",
    val channels: String = "",
    val atmos: Boolean = false,
    val audioLabel: String = ""
)
