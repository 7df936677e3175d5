package com.galvotia.player.data.xtream

/**
 * Canlı kanal EPG verisi.
 */
data class XtreamLiveEpg(
    val programsByChannel: Map<String, List<XtreamEpgProgram>>
)
