package com.galvotia.player

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.net.DnsStartupPolicy
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.net.SecureDns
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.ContentPreloader
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.live.preloadLiveTvCache
import unnamed.pv1
import unnamed.y20

class MainActivity : y20() {

    companion object {

        private fun openSettings(showSettings: MutableState<Boolean>) {
            setShowSettings(showSettings, true)
        }

        private fun switchLiveTvToMovies(
            showLiveTv: MutableState<Boolean>,
            liveCategoryIndex: MutableState<Int?>,
            showMovies: MutableState<Boolean>,
        ) {
            // The live category index is cleared, so the next Live TV entry does not reopen the
            // old category.
            setShowLiveTv(showLiveTv, false)
            setLiveCategoryIndex(liveCategoryIndex, null)
            setShowMovies(showMovies, true)
        }

        private fun switchLiveTvToSeries(
            showLiveTv: MutableState<Boolean>,
            liveCategoryIndex: MutableState<Int?>,
            showSeries: MutableState<Boolean>,
        ) {
            setShowLiveTv(showLiveTv, false)
            setLiveCategoryIndex(liveCategoryIndex, null)
            setShowSeries(showSeries, true)
        }

        private fun closeSeries(
            showSeries: MutableState<Boolean>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            seriesCategoryIndex: MutableState<Int?>,
        ) {
            // Every series sub-state is reset, so reopening Series starts on its main view rather
            // than in search or a category.
            setShowSeries(showSeries, false)
            setShowSeriesSearch(showSeriesSearch, false)
            setShowSeriesCategory(showSeriesCategory, false)
            setSeriesCategoryIndex(seriesCategoryIndex, null)
        }

        private fun openSportHub(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            showSportHub: MutableState<Boolean>,
        ) {
            // When the cloud check refuses the feature, nothing changes and the sport hub stays
            // hidden.
            if (LivaCloud.allowed(activity, currentLanguage(language), "sportHub")) {
                setShowSportHub(showSportHub, true)
            }
        }

        private fun openMultiScreenWith(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showMultiScreen: MutableState<Boolean>,
            channel: XtreamLiveChannel,
        ) {
            // The channel is stored before the screen is shown, so the multi-screen view starts
            // with it. If the check fails, neither is touched.
            if (LivaCloud.allowed(activity, currentLanguage(language), "multiScreen")) {
                setMultiScreenChannel(multiScreenChannel, channel)
                setShowMultiScreen(showMultiScreen, true)
            }
        }

        private fun openSearch(showSearch: MutableState<Boolean>) {
            setShowSearch(showSearch, true)
        }

        private fun openSettingsGeneral(showAccounts: MutableState<Boolean>, showSettings: MutableState<Boolean>) {
            // Accounts is cleared so Settings opens on its general page, not on the accounts page
            // left from before.
            setShowAccounts(showAccounts, false)
            setShowSettings(showSettings, true)
        }

        private fun openSeries(showSeries: MutableState<Boolean>) {
            setShowSeries(showSeries, true)
        }

        private fun openMovies(showMovies: MutableState<Boolean>) {
            setShowMovies(showMovies, true)
        }

        private fun openLiveTv(showLiveTv: MutableState<Boolean>) {
            setShowLiveTv(showLiveTv, true)
        }

        private fun openMultiScreen(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showMultiScreen: MutableState<Boolean>,
        ) {
            if (LivaCloud.allowed(activity, currentLanguage(language), "multiScreen")) {
                // Opening without a channel clears any channel kept from an earlier opening.
                setMultiScreenChannel(multiScreenChannel, null)
                setShowMultiScreen(showMultiScreen, true)
            }
        }

        private fun openSeriesSearch(
            seriesCategoryIndex: MutableState<Int?>,
            showSeriesSearch: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
        ) {
            // The category is cleared before search is shown, so search never opens inside a stale
            // category.
            setSeriesCategoryIndex(seriesCategoryIndex, null)
            setShowSeriesSearch(showSeriesSearch, true)
            setShowSeries(showSeries, true)
        }

        private fun openSportHubShortcut(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            showSportHub: MutableState<Boolean>,
        ) {
            // Same gate as openSportHub, so the shortcut cannot bypass the cloud check.
            if (LivaCloud.allowed(activity, currentLanguage(language), "sportHub")) {
                setShowSportHub(showSportHub, true)
            }
        }

        private fun openAccounts(showAccounts: MutableState<Boolean>, showSettings: MutableState<Boolean>) {
            // Both flags are set, so Accounts opens inside Settings rather than on its own.
            setShowAccounts(showAccounts, true)
            setShowSettings(showSettings, true)
        }

        private fun openMoviesCategory(
            movieCategoryIndex: MutableState<Int?>,
            openedFromHome: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            index: Int,
        ) {
            setMovieCategoryIndex(movieCategoryIndex, index)
            // Marks the entry as coming from home, unlike openMovies, which leaves this flag
            // unchanged.
            setOpenedFromHome(openedFromHome, true)
            setShowMovies(showMovies, true)
        }

        private fun openLiveTvCategory(
            liveCategoryIndex: MutableState<Int?>,
            openedFromHome: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            index: Int,
        ) {
            setLiveCategoryIndex(liveCategoryIndex, index)
            // Same home flag as for movies, set together with the category index before the screen
            // is shown.
            setOpenedFromHome(openedFromHome, true)
            setShowLiveTv(showLiveTv, true)
        }

        private fun openSeriesCategory(
            seriesCategoryIndex: MutableState<Int?>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            index: Int,
        ) {
            setSeriesCategoryIndex(seriesCategoryIndex, index)
            // Search and category are exclusive: search is turned off before the category view is
            // turned on.
            setShowSeriesSearch(showSeriesSearch, false)
            setShowSeriesCategory(showSeriesCategory, true)
            setShowSeries(showSeries, true)
        }

        private fun selectAccount(
            activity: MainActivity,
            playlistName: MutableState<String>,
            serverUrl: MutableState<String>,
            username: MutableState<String>,
            password: MutableState<String>,
            accounts: MutableState<List<PlaylistAccount>>,
            activeAccountId: MutableState<String?>,
            account: PlaylistAccount,
        ) {
            // Account switching is delegated entirely, and all credential states are passed so
            // they can be replaced together.
            switchAccount(activity, playlistName, serverUrl, username, password, accounts, activeAccountId, account)
        }

        private fun selectLanguage(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            language: AppLanguage,
        ) {
            setLanguage(languageState, language)
            // The state changes at once, while apply() writes to preferences asynchronously. The
            // code, not the display name, is stored under "language".
            preferences.edit().putString("language", language.code).apply()
        }

        private fun openSettingsShortcut(showSettings: MutableState<Boolean>) {
            setShowSettings(showSettings, true)
        }

        // Takes the saved credentials for the new playlist, records it as the current account
        // and warms the caches when a server and user are known.
        private fun completeLogin(
            preferences: SharedPreferences,
            activity: MainActivity,
            playlistName: MutableState<String>,
            serverUrl: MutableState<String>,
            username: MutableState<String>,
            password: MutableState<String>,
            accounts: MutableState<List<PlaylistAccount>>,
            activeAccountId: MutableState<String?>,
            loggedIn: MutableState<Boolean>,
            name: String,
        ) {
            setPlaylistName(playlistName, name)
            // Credentials come from preferences rather than parameters, so they must be saved
            // before this runs. A missing key reads as an empty string, never null.
            setServerUrl(serverUrl, preferences.getString("server_url", "") ?: "")
            setUsername(username, preferences.getString("username", "") ?: "")
            setPassword(password, preferences.getString("password", "") ?: "")
            preferences.edit().putString("playlist_name", name).putBoolean("logged_in", true).apply()
            // Uses the state values set just above, so these setters must run first.
            PlaylistAccounts.upsertCurrent(
                activity.applicationContext,
                name,
                getServerUrl(serverUrl),
                getUsername(username),
                getPassword(password),
            )
            // The list and active id are re-read only after the upsert, so the new playlist shows
            // up in them.
            setAccounts(accounts, PlaylistAccounts.list(activity.applicationContext))
            setActiveAccountId(activeAccountId, PlaylistAccounts.activeId(activity.applicationContext))
            // Preloading needs a server and a user name. A blank password still preloads, while a
            // blank server or user skips both preloads and login still completes.
            if (getServerUrl(serverUrl).isNotBlank() && getUsername(username).isNotBlank()) {
                preloadLiveTvCache(
                    activity.applicationContext,
                    getServerUrl(serverUrl),
                    getUsername(username),
                    getPassword(password),
                )
                ContentPreloader.start(
                    activity.applicationContext,
                    getServerUrl(serverUrl),
                    getUsername(username),
                    getPassword(password),
                )
            }
            // Set last, so the logged-in state flips only after the account and caches are
            // prepared.
            setLoggedIn(loggedIn, true)
        }

        private fun navigateFromHome(
            activity: MainActivity,
            showSettings: MutableState<Boolean>,
            showAccounts: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            showMultiScreen: MutableState<Boolean>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showSearch: MutableState<Boolean>,
            seriesCategoryIndex: MutableState<Int?>,
            movieCategoryIndex: MutableState<Int?>,
            liveCategoryIndex: MutableState<Int?>,
            homeTab: pv1,
            showSportHub: MutableState<Boolean>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            destination: QuickDestination,
        ) {
            // Home and the quick menu share one navigation path, so destinations behave the same
            // from both.
            navigateTo(
                activity, showSettings, showAccounts, showSeries, showMovies, showLiveTv, showMultiScreen,
                multiScreenChannel, showSearch, seriesCategoryIndex, movieCategoryIndex, liveCategoryIndex, homeTab,
                showSportHub, showSeriesSearch, showSeriesCategory, destination,
            )
        }

        private fun openQuickMenu(showQuickMenu: MutableState<Boolean>) {
            setShowQuickMenu(showQuickMenu, true)
        }

        private fun navigateFromQuickMenu(
            activity: MainActivity,
            showSettings: MutableState<Boolean>,
            showAccounts: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            showMultiScreen: MutableState<Boolean>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showSearch: MutableState<Boolean>,
            seriesCategoryIndex: MutableState<Int?>,
            movieCategoryIndex: MutableState<Int?>,
            liveCategoryIndex: MutableState<Int?>,
            homeTab: pv1,
            showSportHub: MutableState<Boolean>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            destination: QuickDestination,
        ) {
            // The quick menu is not closed here; closeQuickMenu handles that separately.
            navigateTo(
                activity, showSettings, showAccounts, showSeries, showMovies, showLiveTv, showMultiScreen,
                multiScreenChannel, showSearch, seriesCategoryIndex, movieCategoryIndex, liveCategoryIndex, homeTab,
                showSportHub, showSeriesSearch, showSeriesCategory, destination,
            )
        }

        private fun closeQuickMenu(showQuickMenu: MutableState<Boolean>) {
            setShowQuickMenu(showQuickMenu, false)
        }

        private fun setLanguage(languageState: MutableState<AppLanguage>, language: AppLanguage) {
            languageState.value = language
        }

        private fun clearPlayRequest() {
            // The pending request lives in a shared static field, so it is cleared to keep it from
            // being handled a second time.
            TvLink.playRequest = null
        }

        private fun openChannel(
            showLiveTv: MutableState<Boolean>,
            liveCategoryIndex: MutableState<Int?>,
            showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showSearch: MutableState<Boolean>,
            showMultiScreen: MutableState<Boolean>,
            showSportHub: MutableState<Boolean>,
            showSettings: MutableState<Boolean>,
            showQuickMenu: MutableState<Boolean>,
            openedFromHome: MutableState<Boolean>,
            channelIndex: Int,
        ) {
            openChannelFromAnywhere(
                showLiveTv, liveCategoryIndex, showMovies, showSeries, showSearch, showMultiScreen, showSportHub,
                showSettings, showQuickMenu, openedFromHome, channelIndex,
            )
        }

        private fun goHomeIfLoggedIn(
            loggedIn: MutableState<Boolean>,
            activity: MainActivity,
            showSettings: MutableState<Boolean>,
            showAccounts: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            showMultiScreen: MutableState<Boolean>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showSearch: MutableState<Boolean>,
            seriesCategoryIndex: MutableState<Int?>,
            movieCategoryIndex: MutableState<Int?>,
            liveCategoryIndex: MutableState<Int?>,
            homeTab: pv1,
            showSportHub: MutableState<Boolean>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
        ) {
            // While logged out this does nothing, so the login screen is never replaced by home.
            if (isLoggedIn(loggedIn)) {
                navigateTo(
                    activity, showSettings, showAccounts, showSeries, showMovies, showLiveTv, showMultiScreen,
                    multiScreenChannel, showSearch, seriesCategoryIndex, movieCategoryIndex, liveCategoryIndex,
                    homeTab, showSportHub, showSeriesSearch, showSeriesCategory, QuickDestination.HOME,
                )
            }
        }

        // Applies the answer to the startup DNS prompt; when asked to remember it, the
        // answer becomes the startup policy.
        private fun applyDnsChoice(
            activity: MainActivity,
            dns: SecureDns,
            server: String,
            showDnsPrompt: MutableState<Boolean>,
            enabled: Boolean,
            remember: Boolean,
        ) {
            if (enabled) {
                // If activation with the chosen server fails, DNS is turned off instead, so a
                // refused server never leaves a half-applied setting behind.
                if (!dns.activate(activity, server)) {
                    dns.deactivate(activity)
                }
            } else {
                dns.deactivate(activity)
            }
            // Only a remembered answer becomes the startup policy: enabled maps to ALWAYS and
            // disabled to NEVER. Otherwise the choice lasts for this session only.
            if (remember) {
                dns.setPolicy(activity, if (enabled) DnsStartupPolicy.ALWAYS else DnsStartupPolicy.NEVER)
            }
            // Marked handled whether or not activation worked, so the prompt is not shown again
            // for this start.
            dns.startupHandled = true
            setShowDnsPrompt(showDnsPrompt, false)
        }
    }
}
