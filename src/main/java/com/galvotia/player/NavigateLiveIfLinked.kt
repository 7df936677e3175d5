package com.galvotia.player

import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.TvLink
import unnamed.MutableIntValue
import unnamed.MutableState2

fun navigateLiveIfLinked(
    linkCategory: String?,
    showHomeDelegate: MutableState2,
    showLiveTvDelegate: MutableState2,
    activity: MainActivity,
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
    // Any non-null category, even an empty one, triggers the jump; its value is not passed on.
    if (linkCategory != null) {
        // Skipped when home is not shown or live TV is already showing, leaving the play request
        // untouched.
        if (!MainActivity.showHomeValue(showHomeDelegate) || MainActivity.showLiveTvValue(showLiveTvDelegate)) {
            return
        } else {
            // The play request is dropped before navigating to LIVE.
            TvLink.setPlayRequest(null)
            MainActivity.navigateTo(activity = activity, showLiveTvDelegate = showLiveTvDelegate, showSearchDelegate = showSearchDelegate, showSportDelegate = showSportDelegate, showSettingsDelegate = showSettingsDelegate, settingsCatalogDelegate = settingsCatalogDelegate, showMoviesDelegate = showMoviesDelegate, showSeriesDelegate = showSeriesDelegate, showMultiDelegate = showMultiDelegate, searchMovieIdDelegate = searchMovieIdDelegate, searchSeriesIdDelegate = searchSeriesIdDelegate, liveOpenGuideDelegate = liveOpenGuideDelegate, liveSessionDelegate = liveSessionDelegate, liveOpenFullscreenDelegate = liveOpenFullscreenDelegate, searchChannelIdDelegate = searchChannelIdDelegate, languageDelegate = languageDelegate, destination = QuickDestination.LIVE)
        }
    }
}
