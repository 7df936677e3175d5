/*
 * Asks GuideData.needsWindow about one channel over windowStart to windowStart plus visibleMs,
 * e.g. 1000 and 500 give 1000 to 1500.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class GuideRowNeededCheck(
    private val channel: XtreamLiveChannel,
    private val windowStart: Long,
    private val visibleMs: Long,
) {
    suspend operator fun invoke() = GuideData.needsWindow(channel, windowStart, windowStart + visibleMs)
}
