package com.galvotia.player

import com.galvotia.player.ui.common.TvLink
import unnamed.MutableState2

fun openLinkedChannel(
    linkChannel: Int?,
    showHomeDelegate: MutableState2,
    liveOpenFullscreenDelegate: MutableState2,
    showSearchDelegate: MutableState2,
    showSportDelegate: MutableState2,
    showSettingsDelegate: MutableState2,
    showMoviesDelegate: MutableState2,
    showSeriesDelegate: MutableState2,
    showMultiDelegate: MutableState2,
    showLiveTvDelegate: MutableState2,
    liveOpenGuideDelegate: MutableState2,
    searchChannelIdDelegate: MutableState2
) {
    if (linkChannel != null) {
        // Both requests are cleared before the home check, so the link is consumed even when home
        // is not shown and nothing opens.
        TvLink.setChannelRequest(null)
        TvLink.setPlayRequest(null)
        if (!MainActivity.showHomeValue(showHomeDelegate)) {
            return
        } else {
            // The linked id is passed unchanged as channelId, with no range check here.
            MainActivity.openChannelFromAnywhere(liveOpenFullscreenDelegate = liveOpenFullscreenDelegate, showSearchDelegate = showSearchDelegate, showSportDelegate = showSportDelegate, showSettingsDelegate = showSettingsDelegate, showMoviesDelegate = showMoviesDelegate, showSeriesDelegate = showSeriesDelegate, showMultiDelegate = showMultiDelegate, showLiveTvDelegate = showLiveTvDelegate, liveOpenGuideDelegate = liveOpenGuideDelegate, searchChannelIdDelegate = searchChannelIdDelegate, channelId = linkChannel)
        }
    }
}
