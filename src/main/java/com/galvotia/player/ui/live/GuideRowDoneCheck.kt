/*
 * Returns true when GuideData reports the channel fresh or already knows any entries for it.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class GuideRowDoneCheck(
    private val channel: XtreamLiveChannel,
) {
    suspend operator fun invoke() = GuideData.isFresh(channel) || GuideData.known(channel).isNotEmpty()
}
