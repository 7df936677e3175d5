package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel

/** A sports event with its options. */
data class SportEvent(
    val key: String,
    val title: String,
    val kind: SportKind,
    val start: Long,
    val end: Long,
    val options: List<Pair<XtreamLiveChannel, XtreamEpgProgram>>,
) {
}
