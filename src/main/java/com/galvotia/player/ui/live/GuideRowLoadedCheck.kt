/*
 * Returns GuideData.known for one channel, the lookup GuideRowDoneCheck tests for emptiness.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class GuideRowLoadedCheck(
    private val channel: XtreamLiveChannel,
) {
    suspend operator fun invoke() = GuideData.known(channel)
}
