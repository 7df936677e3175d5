/*
 * Navigates to the live destination when a category link is present. This happens only while the
 * home flag is true and the live TV flag is false, so a link that arrives while live TV is already
 * showing does nothing. On that path, it clears TvLink's pending play request and hands every
 * screen holder to MainActivity.navigateTo with QuickDestination.LIVE.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.TvLink

fun navigateLiveIfLinked(
    linkCategory: String?,
    showHomeDelegate: MutableState<Boolean>,
    showLiveTvDelegate: MutableState<Boolean>,
    activity: MainActivity,
    showSearchDelegate: MutableState<Boolean>,
    showSportDelegate: MutableState<Boolean>,
    showSettingsDelegate: MutableState<Boolean>,
    settingsCatalogDelegate: MutableState<Boolean>,
    showMoviesDelegate: MutableState<Boolean>,
    showSeriesDelegate: MutableState<Boolean>,
    showMultiDelegate: MutableState<Boolean>,
    searchMovieIdDelegate: MutableState<Int?>,
    searchSeriesIdDelegate: MutableState<Int?>,
    liveOpenGuideDelegate: MutableState<Boolean>,
    liveSessionDelegate: MutableIntState,
    liveOpenFullscreenDelegate: MutableState<Boolean>,
    searchChannelIdDelegate: MutableState<Int?>,
    languageDelegate: MutableState<AppLanguage>
) {
    // Only null counts as no link. An empty or blank category string still passes this check.
    if (linkCategory != null) {
        // Either condition ends the call with TvLink untouched. For example, home true with live
        // TV true returns here.
        if (!MainActivity.showHomeValue(showHomeDelegate) || MainActivity.showLiveTvValue(showLiveTvDelegate)) {
            return
        } else {
            TvLink.playRequest = null
            MainActivity.navigateTo(activity, showLiveTvDelegate, showSearchDelegate, showSportDelegate, showSettingsDelegate, settingsCatalogDelegate, showMoviesDelegate, showSeriesDelegate, showMultiDelegate, searchMovieIdDelegate, searchSeriesIdDelegate, liveOpenGuideDelegate, liveSessionDelegate, liveOpenFullscreenDelegate, searchChannelIdDelegate, languageDelegate, QuickDestination.LIVE)
        }
    }
}
