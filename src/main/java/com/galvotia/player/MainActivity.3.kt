package com.galvotia.player

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.live.LiveOpenRequest
import com.galvotia.player.ui.live.clearEpgMemoryCache
import com.galvotia.player.ui.live.preloadLiveTvCache
import unnamed.y20

// This file holds a slice of the MainActivity class: small typed state accessors,
// language and account handling, and the navigation helpers that drive the main screens.
// Members used here but declared in the other slices of the class:
//   private fun hideSystemBars()
//   private companion fun setFlag16(state: MutableState<Boolean>, value: Boolean)
//   private companion fun setIndex105(state: MutableState<Int?>, value: Int?)
//   companion fun setFlag111(state: MutableState<Boolean>, value: Boolean)
//   private companion fun getFlag113(state: MutableState<Boolean>): Boolean
//   private companion fun setFlag114(state: MutableState<Boolean>, value: Boolean)
//   private companion fun getCounter119(counter: MutableIntState): Int
//   private companion fun setCounter120(counter: MutableIntState, value: Int)
//   private companion fun getLanguage22(state: MutableState<AppLanguage>): AppLanguage
//   private companion fun setLanguage23(state: MutableState<AppLanguage>, language: AppLanguage)
class MainActivity : y20() {

    companion object {
        /**
         * Equivalent to setFlag16(state, false); kept as a no-argument form for callers that only
         * ever clear the flag.
         */
        private fun clearFlag16(state: MutableState<Boolean>) {
            setFlag16(state, false)
        }

        // Routes language switches to the current state while the effect is active.
        private fun languageListenerDisposable(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            scope: DisposableEffectScope,
        ): DisposableEffectResult {
            // AppLanguageSwitch.apply is a single shared slot. While the effect is active, any
            // switch updates this composition's language state and stores the code under
            // "language".
            AppLanguageSwitch.apply = { language -> applyLanguage(preferences, languageState, language) }
            return scope.onDispose {
                // Clearing the slot on dispose stops later switches from writing into a state and
                // preferences object that are no longer in use.
                AppLanguageSwitch.apply = null
            }
        }

        private fun applyLanguage(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            language: AppLanguage,
        ) {
            setLanguage23(languageState, language)
            // apply() writes asynchronously. The in-memory state is set first so the UI switches
            // language without waiting for the write.
            preferences.edit().putString("language", language.code).apply()
        }

        private fun consentFlagGet(state: MutableState<Boolean>): Boolean = state.value

        private fun consentFlagSet(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun selectLanguage(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            language: AppLanguage,
        ) {
            setLanguage23(languageState, language)
            preferences.edit().putString("language", language.code).apply()
        }

        /**
         * LegalConsent records acceptance before the consent state flips. The language shown
         * during the consent screen is also stored under "language", so it persists even if the
         * user never changed it.
         */
        private fun acceptLegalConsent(
            activity: MainActivity,
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            consentState: MutableState<Boolean>,
        ) {
            LegalConsent.accept(activity)
            preferences.edit().putString("language", getLanguage22(languageState).code).apply()
            // Set last, so the screen that depends on this flag only changes after acceptance and
            // language have both been recorded.
            consentFlagSet(consentState, true)
        }

        private fun finishAfterDeclinedConsent(activity: MainActivity) {
            // finishAndRemoveTask also drops the task from the recent-apps list, so a declined
            // consent leaves nothing to return to.
            activity.finishAndRemoveTask()
        }

        private fun accountLabelGet(state: MutableState<String>): String = state.value

        private fun accountLabelSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountServerUrlGet(state: MutableState<String>): String = state.value

        private fun accountServerUrlSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountUsernameGet(state: MutableState<String>): String = state.value

        private fun accountUsernameSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountPasswordGet(state: MutableState<String>): String = state.value

        private fun accountPasswordSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        private fun accountListGet(state: MutableState<List<PlaylistAccount>>): List<PlaylistAccount> = state.value

        private fun accountListSet(state: MutableState<List<PlaylistAccount>>, value: List<PlaylistAccount>) {
            state.value = value
        }

        private fun activeAccountIdGet(state: MutableState<String?>): String? = state.value

        private fun activeAccountIdSet(state: MutableState<String?>, value: String?) {
            state.value = value
        }

        /**
         * Forwards unchanged to reloadAccounts, so the same id comparison and cache handling
         * apply.
         */
        private fun reloadAccountsAction(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
        ) {
            reloadAccounts(activity, accountList, labelState, serverUrlState, usernameState, passwordState, activeIdState)
        }

        private fun getStringList57(state: State<List<String>>): List<String> = state.value

        fun getFlag60(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag61(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun getFlag63(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag64(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag66(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag67(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag69(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag70(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun getFlag74(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag75(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag77(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag78(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag80(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag81(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag83(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag84(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getChannel86(state: MutableState<XtreamLiveChannel?>): XtreamLiveChannel? = state.value

        private fun setChannel87(state: MutableState<XtreamLiveChannel?>, `value`: XtreamLiveChannel?) {
            state.value = `value`
        }

        private fun getFlag89(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag90(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getIndex92(state: MutableState<Int?>): Int? = state.value

        private fun setIndex93(state: MutableState<Int?>, value: Int?) {
            state.value = value
        }

        private fun getFlag95(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag96(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getIndex98(state: MutableState<Int?>): Int? = state.value

        private fun setIndex99(state: MutableState<Int?>, value: Int?) {
            state.value = value
        }

        fun navigateTo(
            activity: MainActivity,
            liveActive: MutableState<Boolean>,
            searchOpen: MutableState<Boolean>,
            sportOpen: MutableState<Boolean>,
            settingsOpen: MutableState<Boolean>,
            guideOpen: MutableState<Boolean>,
            moviesOpen: MutableState<Boolean>,
            seriesOpen: MutableState<Boolean>,
            playerOpen: MutableState<Boolean>,
            pendingIndex: MutableState<Int?>,
            channelIndex: MutableState<Int?>,
            liveGuideFlag: MutableState<Boolean>,
            counter: MutableIntState,
            channelSelected: MutableState<Boolean>,
            selectedChannelIndex: MutableState<Int?>,
            languageHolder: MutableState<AppLanguage>,
            destination: QuickDestination,
        ) {
            // Read before the branches run, because the LIVE branch sets liveActive to true and
            // would otherwise always see itself as already in the live section.
            val wasInLiveSection = getFlag74(liveActive)
            // Every overlay and pending index is closed first, so at most one overlay is open
            // after navigating. If SPORT is refused, none is open.
            setFlag90(searchOpen, false)
            setFlag111(sportOpen, false)
            setFlag64(settingsOpen, false)
            setFlag70(guideOpen, false)
            setFlag78(moviesOpen, false)
            setFlag81(seriesOpen, false)
            setFlag84(playerOpen, false)
            setIndex99(pendingIndex, null)
            setIndex105(channelIndex, null)
            
            // MOVIES, SERIES, SEARCH and SETTINGS leave liveActive and the guide flag untouched,
            // so they open over whichever base screen is current.
            when(destination) {
                QuickDestination.HOME -> {
                    setFlag75(liveActive, false)
                    setFlag114(liveGuideFlag, false)
                }
                QuickDestination.LIVE -> {
                    // Bump the counter only when entering the live section or leaving the guide view.
                    if (!wasInLiveSection || getFlag113(liveGuideFlag)) {
                        setCounter120(counter, getCounter119(counter) + 1)
                    }
                    setFlag114(liveGuideFlag, false)
                    setFlag96(channelSelected, false)
                    setIndex93(selectedChannelIndex, null)
                    setFlag75(liveActive, true)
                }
                QuickDestination.GUIDE -> {
                    // The guide always bumps the counter, even when the live section is already
                    // active. Reaching the guide twice in a row therefore still changes the value.
                    setCounter120(counter, getCounter119(counter) + 1)
                    setFlag114(liveGuideFlag, true)
                    setFlag96(channelSelected, false)
                    setIndex93(selectedChannelIndex, null)
                    setFlag75(liveActive, true)
                }
                QuickDestination.SPORT -> {
                    // When the "sportHub" check fails, nothing opens. The overlays closed above
                    // stay closed, leaving the current base screen showing.
                    if (LivaCloud.allowed(activity, getLanguage22(languageHolder), "sportHub")) {
                        setFlag111(sportOpen, true)
                    }
                }
                QuickDestination.MOVIES -> {
                    setFlag78(moviesOpen, true)
                }
                QuickDestination.SERIES -> {
                    setFlag81(seriesOpen, true)
                }
                QuickDestination.SEARCH -> {
                    setFlag90(searchOpen, true)
                }
                QuickDestination.SETTINGS -> {
                    setFlag64(settingsOpen, true)
                }
            }
        }

        fun openChannelFromAnywhere(
            recentOpen: MutableState<Boolean>,
            searchOpen: MutableState<Boolean>,
            sportOpen: MutableState<Boolean>,
            settingsOpen: MutableState<Boolean>,
            guideOpen: MutableState<Boolean>,
            moviesOpen: MutableState<Boolean>,
            seriesOpen: MutableState<Boolean>,
            liveActive: MutableState<Boolean>,
            liveGuideFlag: MutableState<Boolean>,
            channelIndex: MutableState<Int?>,
            streamId: Int,
        ) {
            setFlag96(recentOpen, false)
            setFlag90(searchOpen, false)
            setFlag111(sportOpen, false)
            setFlag64(settingsOpen, false)
            setFlag78(guideOpen, false)
            setFlag81(moviesOpen, false)
            setFlag84(seriesOpen, false)
            // Only when the live screen is not yet shown does the stream id go into the index
            // state. Otherwise LiveOpenRequest carries it instead.
            if (getFlag74(liveActive)) {
                // The live screen is already showing: hand the stream to the open player.
                LiveOpenRequest.streamId = streamId
            } else {
                // The guide flag is cleared so the live section opens in its channel view with the
                // requested stream rather than in the guide.
                setFlag114(liveGuideFlag, false)
                setIndex93(channelIndex, streamId)
                setFlag75(liveActive, true)
            }
        }

        fun reloadAccounts(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
        ) {
            accountListSet(accountList, PlaylistAccounts.list(activity.applicationContext))
            val account = PlaylistAccounts.active(activity.applicationContext)
            // Without an active account, all four text fields become empty strings rather than
            // keeping the previous account's values.
            accountLabelSet(labelState, account?.label ?: "")
            accountServerUrlSet(serverUrlState, account?.serverUrl ?: "")
            accountUsernameSet(usernameState, account?.username ?: "")
            accountPasswordSet(passwordState, account?.password ?: "")
            
            // Comparing ids means a reload that keeps the same account (or no account on both
            // sides) leaves the caches alone. The label, URL, username and password fields are
            // still refreshed each time.
            if (account?.id != activeAccountIdGet(activeIdState)) {
                activeAccountIdSet(activeIdState, account?.id)
                // The active account changed: drop cached EPG data and preload the new account.
                clearEpgMemoryCache()
                // A preload needs a server URL and a username that are not blank. The password may
                // be empty, so an account without one is still preloaded.
                if (account != null && !account.serverUrl.isNullOrBlank() && !account.username.isNullOrBlank()) {
                    preloadLiveTvCache(
                        activity.applicationContext,
                        account.serverUrl,
                        account.username,
                        account.password,
                    )
                }
            }
        }

        /**
         * Persists the choice before reloading so that reloadAccounts reads the new active
         * account. The id change it then detects is what clears the EPG cache and starts the
         * preload.
         */
        private fun switchAccount(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
            account: PlaylistAccount,
        ) {
            PlaylistAccounts.setActive(activity.applicationContext, account.id)
            reloadAccounts(
                activity,
                accountList,
                labelState,
                serverUrlState,
                usernameState,
                passwordState,
                activeIdState,
            )
        }

        private fun hideSystemBarsAction(activity: MainActivity) {
            // Delegates to the activity instance because hideSystemBars is an instance member and
            // is not reachable from the companion directly.
            activity.hideSystemBars()
        }
    }
}
