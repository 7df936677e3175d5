package com.galvotia.player.data.xtream

/**
 * Canlı kategori ve kanallar.
 */
data class XtreamLiveData(
    val categories: List<XtreamLiveCategory>,
    val channels: List<XtreamLiveChannel>
)
