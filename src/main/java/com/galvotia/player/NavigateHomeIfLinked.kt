/*
 * Navigates to the home destination when a positive home link value arrives and the home flag read
 * through MainActivity is true. On that path, it clears TvLink's pending play request first. Every
 * screen, search and language state holder is passed unchanged to MainActivity.navigateTo, which
 * performs the switch to QuickDestination.HOME.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.TvLink

fun navigateHomeIfLinked(
    linkHome: Int,
    showHomeDelegate: MutableState<Boolean>,
    activity: MainActivity,
    showLiveTvDelegate: MutableState<Boolean>,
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
    // A zero or negative value means no request. For example, 0 returns here without touching
    // TvLink or any state holder.
    if (linkHome > 0) {
        // When the home flag is false, the play request stays queued in TvLink, because the
        // clearing step below is skipped.
        if (!MainActivity.showHomeValue(showHomeDelegate)) {
            return
        } else {
            TvLink.playRequest = null
            MainActivity.navigateTo(activity, showLiveTvDelegate, showSearchDelegate, showSportDelegate, showSettingsDelegate, settingsCatalogDelegate, showMoviesDelegate, showSeriesDelegate, showMultiDelegate, searchMovieIdDelegate, searchSeriesIdDelegate, liveOpenGuideDelegate, liveSessionDelegate, liveOpenFullscreenDelegate, searchChannelIdDelegate, languageDelegate, QuickDestination.HOME)
        }
    }
}
