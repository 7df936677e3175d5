package com.galvotia.player

import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.TvLink
import unnamed.MutableIntValue
import unnamed.MutableState2

fun navigateHomeIfLinked(
    linkHome: Int,
    showHomeDelegate: MutableState2,
    activity: MainActivity,
    showLiveTvDelegate: MutableState2,
    showSearchDelegate: MutableState2,
    showSportDelegate: MutableState2,
    showSettingsDelegate: MutableState2,
    settingsCatalogDelegate: MutableState2,
    showMoviesDelegate: MutableState2,
    showSeriesDelegate: MutableState2,
    showMultiDelegate: MutableState2,
    searchMovieIdDelegate: MutableState2,
    searchSeriesIdDelegate: MutableState2,
    liveOpenGuideDelegate: MutableState2,
    liveSessionDelegate: MutableIntValue,
    liveOpenFullscreenDelegate: MutableState2,
    searchChannelIdDelegate: MutableState2,
    languageDelegate: MutableState2
) {
    // A positive linkHome triggers the jump; zero or negative does nothing.
    if (linkHome > 0) {
        // Acts only while home is shown; otherwise the pending play request is left as it is.
        if (!MainActivity.showHomeValue(showHomeDelegate)) {
            return
        } else {
            // The pending play request is dropped before navigating to HOME.
            TvLink.setPlayRequest(null)
            MainActivity.navigateTo(activity = activity, showLiveTvDelegate = showLiveTvDelegate, showSearchDelegate = showSearchDelegate, showSportDelegate = showSportDelegate, showSettingsDelegate = showSettingsDelegate, settingsCatalogDelegate = settingsCatalogDelegate, showMoviesDelegate = showMoviesDelegate, showSeriesDelegate = showSeriesDelegate, showMultiDelegate = showMultiDelegate, searchMovieIdDelegate = searchMovieIdDelegate, searchSeriesIdDelegate = searchSeriesIdDelegate, liveOpenGuideDelegate = liveOpenGuideDelegate, liveSessionDelegate = liveSessionDelegate, liveOpenFullscreenDelegate = liveOpenFullscreenDelegate, searchChannelIdDelegate = searchChannelIdDelegate, languageDelegate = languageDelegate, destination = QuickDestination.HOME)
        }
    }
}
