/*
 * Runs the guide stage once the channel list is ready. It waits for the channels, marks the guide
 * as RUNNING and warms the guide from the XMLTV URL in settings, or from the API when none is set.
 * It ends in DONE or SKIPPED.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

/** Guia: XMLTV quando há URL de EPG, senão aquecimento pela API. */
internal suspend fun CoroutineScope.guideUpdateStep(
    channelsReady: Deferred<List<XtreamLiveChannel>>,
    progress: ContentUpdateProgress,
    appCtx: Context,
    api: XtreamApi,
) {
    val channels = channelsReady.await()
    progress.guideState = UpdateState.RUNNING
    val epgUrl = SettingsStore.current.epgUrl.trim()
    // A blank EPG URL, after trimming, picks the API path. XMLTV gets 180 s and the API 30 s, and
    // a timeout yields null.
    val warmed = if (epgUrl.isNotEmpty()) {
        withTimeoutOrNull(180_000) { guideWarmupEpg(appCtx, api, channels, progress) }
    } else {
        withTimeoutOrNull(30_000) { guideWarmupGuide(api, channels, progress) }
    }
    // The outcome is judged by guideCount rather than by the returned value, so a timed-out API
    // run that already reported entries still ends DONE.
    progress.guideState = when {
        channels.isEmpty() -> UpdateState.SKIPPED
        warmed == null && progress.guideCount == 0 -> UpdateState.SKIPPED
        progress.guideCount == 0 -> UpdateState.SKIPPED
        else -> UpdateState.DONE
    }
}
