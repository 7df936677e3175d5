/*
 * One programme entry in a channel's guide, with start and end times.
 */
package com.galvotia.player.data.xtream

data class XtreamEpgProgram(
    val channelId: String,
    val startTime: Long,
    val endTime: Long,
    val title: String,
    val description: String,
)
