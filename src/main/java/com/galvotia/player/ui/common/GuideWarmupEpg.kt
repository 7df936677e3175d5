/*
 * Loads the XMLTV guide for the channels through EpgRepository, stores the count in
 * progress.guideCount and returns it. The timeout comes from guideUpdateStep.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun guideWarmupEpg(
    appCtx: Context,
    api: XtreamApi,
    channels: List<XtreamLiveChannel>,
    progress: ContentUpdateProgress,
): Int {
    val count = EpgRepository.ensureXmlTv(appCtx, api, channels)
    progress.guideCount = count
    return count
}
