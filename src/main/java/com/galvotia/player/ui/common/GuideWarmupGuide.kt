package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Guia pela API com timeout já aplicado pelo chamador. */
internal suspend fun guideWarmupGuide(
    api: XtreamApi,
    channels: List<XtreamLiveChannel>,
    progress: ContentUpdateProgress,
): Int? {
    // Each count reported through the callback lands in progress, so a caller timeout keeps the
    // last value.
    val count = warmGuide(api, channels) { progress.guideCount = it }
    return count
}
