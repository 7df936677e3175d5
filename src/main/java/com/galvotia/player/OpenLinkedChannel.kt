/*
 * Opens a linked channel id through MainActivity.openChannelFromAnywhere, passing it the screen,
 * guide, fullscreen and search holders that it updates.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.TvLink

fun openLinkedChannel(
    linkChannel: Int?,
    showHomeDelegate: MutableState<Boolean>,
    liveOpenFullscreenDelegate: MutableState<Boolean>,
    showSearchDelegate: MutableState<Boolean>,
    showSportDelegate: MutableState<Boolean>,
    showSettingsDelegate: MutableState<Boolean>,
    showMoviesDelegate: MutableState<Boolean>,
    showSeriesDelegate: MutableState<Boolean>,
    showMultiDelegate: MutableState<Boolean>,
    showLiveTvDelegate: MutableState<Boolean>,
    liveOpenGuideDelegate: MutableState<Boolean>,
    searchChannelIdDelegate: MutableState<Int?>
) {
    if (linkChannel != null) {
        // Both TvLink requests are cleared before the home check. A channel link is therefore
        // consumed even when the home flag is false and no channel opens.
        TvLink.channelRequest = null
        TvLink.playRequest = null
        if (!MainActivity.showHomeValue(showHomeDelegate)) {
            return
        } else {
            MainActivity.openChannelFromAnywhere(liveOpenFullscreenDelegate, showSearchDelegate, showSportDelegate, showSettingsDelegate, showMoviesDelegate, showSeriesDelegate, showMultiDelegate, showLiveTvDelegate, liveOpenGuideDelegate, searchChannelIdDelegate, linkChannel)
        }
    }
}
