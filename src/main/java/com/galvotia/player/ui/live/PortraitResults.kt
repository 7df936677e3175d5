package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Search snapshot. `forKey` is the query the results were built for. */
internal data class PortraitResults(
    val categories: List<CategoryEntry>,
    val channels: List<XtreamLiveChannel>,
    val forKey: String = "",
)
