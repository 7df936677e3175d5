package com.galvotia.player

import android.content.SharedPreferences
import android.widget.Toast
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.QuickDestination
import unnamed.d94
import unnamed.h52
import unnamed.ow1
import unnamed.pv1
import unnamed.ur
import unnamed.y20

class MainActivity : y20() {

    private companion object {
        /**
         * Throws if the state holds null or anything other than a Boolean. The same holds for
         * every Boolean reader below.
         */
        private fun isStartupPending(state: ow1): Boolean = state.value as Boolean

        private fun setStartupPending(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        // L'animation d'entrée n'est active que si le réglage "Animation au
        // lancement" et le profil de performance l'autorisent tous deux.
        private fun splashAnimationState(): ow1 = d94.c(
            SettingsStore.current.launchAnimation &&
                SettingsStore.current.performanceProfile.splashAnimation,
        )

        private fun isSplashVisible(state: ow1): Boolean = state.value as Boolean

        private fun setSplashVisible(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        private fun currentDestination(
            isSearchOpen: ow1, isSportOpen: ow1, isSettingsOpen: ow1, isMoviesOpen: ow1, isSeriesOpen: ow1,
            isBlankScreen: ow1, isLiveOpen: ow1, isGuideOpen: ow1,
        ): QuickDestination? = when {
            // The order of these checks is the priority order. Search wins over sport, sport over
            // settings, and so on, when several flags are true at once.
            isSearchOpen(isSearchOpen) -> QuickDestination.SEARCH
            isSportOpen(isSportOpen) -> QuickDestination.SPORT
            isSettingsOpen(isSettingsOpen) -> QuickDestination.SETTINGS
            isMoviesOpen(isMoviesOpen) -> QuickDestination.MOVIES
            isSeriesOpen(isSeriesOpen) -> QuickDestination.SERIES
            // En mode multi, aucune destination n'est retenue.
            isBlankScreen(isBlankScreen) -> null
            // The guide only counts when live is open too. With the guide flag alone, the result
            // falls through to HOME.
            isLiveOpen(isLiveOpen) && isGuideOpen(isGuideOpen) -> QuickDestination.GUIDE
            isLiveOpen(isLiveOpen) -> QuickDestination.LIVE
            else -> QuickDestination.HOME
        }

        private fun isSideMenuOpen(state: ow1): Boolean = state.value as Boolean

        private fun setSideMenuOpen(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        /**
         * Null is a valid value and means no index is selected.
         */
        private fun readSelectedIndex(state: ow1): Int? = state.value as Int?

        private fun writeSelectedIndex(state: ow1, index: Int?) {
            state.value = index
        }

        private fun isFilterVisible(state: ow1): Boolean = state.value as Boolean

        private fun setFilterVisible(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        private fun isSportOpen(state: ow1): Boolean = state.value as Boolean

        private fun setSportOpen(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        private fun isGuideOpen(state: ow1): Boolean = state.value as Boolean

        private fun setGuideOpen(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        private fun isAccountPanelOpen(state: ow1): Boolean = state.value as Boolean

        private fun setAccountPanelOpen(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        /**
         * Only an h52 is accepted. Any other pv1 implementation makes the cast throw.
         */
        private fun readTabIndex(tabIndex: pv1): Int = (tabIndex as h52).g()

        private fun writeTabIndex(tabIndex: pv1, index: Int) {
            (tabIndex as h52).h(index)
        }

        // Note l'écran courant et le type de playlist actif dans le journal
        // d'erreurs.
        private fun recordScreenAndPlaylistKind(
            scope: ur, isStartupPending: ow1, isBlankScreen: ow1, isSearchOpen: ow1, isSportOpen: ow1,
            isSettingsOpen: ow1, isMoviesOpen: ow1, isSeriesOpen: ow1, isLiveOpen: ow1, isGuideOpen: ow1,
            basic: MainActivity,
        ) {
            // Startup is checked first, so "démarrage" takes priority even when the multi screen
            // is already set.
            ErrorJournal.screen = when {
                isStartupPending(isStartupPending) -> "démarrage"
                isBlankScreen(isBlankScreen) -> "multi"
                else -> currentDestination(
                    isSearchOpen, isSportOpen, isSettingsOpen, isMoviesOpen,
                    isSeriesOpen, isBlankScreen, isLiveOpen, isGuideOpen,
                )?.name?.lowercase() ?: "?"
            }
            // Any exception while reading the active account gives "", so updating the journal
            // never throws.
            ErrorJournal.playlistKind = runCatching {
                // No active account and no URL both end up as an empty string, which is treated as
                // blank below.
                val serverUrl = PlaylistAccounts.active(basic.applicationContext)?.serverUrl ?: ""
                when {
                    serverUrl.isBlank() -> ""
                    // Stalker is tested before M3U, so a URL matching both is logged as "stalker".
                    // Any other non-blank URL counts as "xtream".
                    StalkerSource.isStalker(serverUrl) -> "stalker"
                    M3uSource.isM3u(serverUrl) -> "m3u"
                    else -> "xtream"
                }
            }.getOrDefault("")
        }

        private fun isExitPending(state: ow1): Boolean = state.value as Boolean

        private fun setExitPending(state: ow1, enabled: Boolean) {
            state.value = enabled
        }

        // Bouton retour : un premier appui affiche un avertissement, un second
        // ferme l'application.
        private fun handleBackPress(basic: MainActivity, exitHandler: ow1, drawerPaddingPx: ow1) {
            // The second press only closes the app while the flag is still true. Nothing here sets
            // it back to false.
            if (isExitPending(exitHandler)) {
                basic.finishAndRemoveTask()
            } else {
                // The flag is set before the warning appears, so the next press closes the app
                // even if the message is still on screen.
                setExitPending(exitHandler, true)
                Toast.makeText(
                    basic,
                    readLanguage(drawerPaddingPx).tr(R.string.press_back_again_to_exit),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        private fun readLanguage(state: ow1): AppLanguage = state.value as AppLanguage

        private fun onDestinationSelected(
            appliedBrightness: MainActivity, createdCondition: ow1, resolvedDuration: ow1, showAppliedBrightness: ow1, drawerEdgeOpenData: ow1,
            allUnsafeFilter: ow1, createdCondition2: ow1, collectedState: ow1, previewVisible: ow1, tabIndex: ow1,
            listLoading: ow1, selectedChannel: ow1, searchQuery: pv1, isGuideOpen: ow1, isAccountPanelOpen: ow1,
            drawerOpen: ow1, destination: QuickDestination,
        ) {
            navigateTo(
                appliedBrightness, createdCondition, resolvedDuration, showAppliedBrightness, drawerEdgeOpenData,
                allUnsafeFilter, createdCondition2, collectedState, previewVisible, tabIndex,
                listLoading, selectedChannel, searchQuery, isGuideOpen, isAccountPanelOpen,
                drawerOpen, destination,
            )
        }

        private fun openAccountPanel(state: ow1) {
            setAccountPanelOpen(state, true)
        }

        private fun stopLoading(state: ow1) {
            setLoading(state, false)
        }

        /**
         * The index is written before loading stops, so the player opens on the new channel.
         */
        private fun applyChannelIndexAndStop(index: ow1, state: ow1, state2: ow1, isLoading: Int) {
            writeChannelIndex(index, isLoading)
            setLoading(state, false)
            setPlayerVisible(state2, true)
        }

        private fun applyPageIndexAndStop(index: ow1, state: ow1, state2: ow1, isLoading: Int) {
            writePageIndex(index, isLoading)
            setLoading(state, false)
            setListLoading(state2, true)
        }

        private fun applySelectedIndexAndStop(index: ow1, state: ow1, state2: ow1, isLoading: Int) {
            writeSelectedIndex(index, isLoading)
            setLoading(state, false)
            setPanelVisible(state2, true)
        }

        private fun closeSport(state: ow1) {
            setSportOpen(state, false)
        }

        private fun playChannelAt(
            appliedBrightness: ow1, createdCondition: ow1, resolvedDuration: ow1, showAppliedBrightness: ow1, drawerEdgeOpenData: ow1,
            allUnsafeFilter: ow1, createdCondition2: ow1, collectedState: ow1, previewVisible: ow1, tabIndex: ow1,
            index: Int,
        ) {
            openChannelFromAnywhere(
                appliedBrightness, createdCondition, resolvedDuration, showAppliedBrightness, drawerEdgeOpenData,
                allUnsafeFilter, createdCondition2, collectedState, previewVisible, tabIndex, index,
            )
        }

        private fun openSearch(state: ow1) {
            setSearchOpen(state, true)
        }

        private fun closeDrawerAndHeader(createdCondition: ow1, areAllParentsSafe: ow1) {
            setDrawerOpen(createdCondition, false)
            setHeaderShown(areAllParentsSafe, false)
        }

        // Change la langue de l'interface immédiatement et la mémorise.
        private fun saveLanguage(
            prefs: SharedPreferences,
            drawerPaddingPx: ow1,
            parent: AppLanguage,
        ) {
            // The state is updated first so the interface changes language right away. apply()
            // writes the preference asynchronously without waiting.
            setLanguageState(drawerPaddingPx, parent)
            // The language is stored under the "language" key by its code, not by its display
            // name.
            prefs.edit().putString("language", parent.code).apply()
        }

        private fun dismissDrawer(state: ow1, state2: ow1) {
            setDrawerOpen(state, false)
            setHeaderShown(state2, false)
        }

        // Recharge les comptes puis ferme le drawer et l'en-tête.
        private fun reloadAndStop(
            basic: MainActivity,
            showAccountsList: ow1,
            accountsVersion: ow1,
            newAccount: ow1,
            accounts: ow1,
            updateInfo: ow1,
            refreshRequested: ow1,
            papersPendingOpen: ow1,
            isPlayerVisible: ow1,
        ) {
            // Accounts are reloaded before the drawer closes, so it closes on an up-to-date list.
            reloadAccounts(basic, showAccountsList, accountsVersion, newAccount, accounts, updateInfo, refreshRequested)
            setDrawerOpen(papersPendingOpen, false)
            setHeaderShown(isPlayerVisible, false)
        }

        // Recharge les comptes : le drawer reste ouvert si des comptes
        // subsistent, sinon il se ferme.
        private fun reloadAndCheckEmpty(
            basic: MainActivity,
            showAccountsList: ow1,
            accountsVersion: ow1,
            newAccount: ow1,
            accounts: ow1,
            updateInfo: ow1,
            refreshRequested: ow1,
            papersPendingOpen: ow1,
            primaryColorDrawable: ow1,
        ) {
            reloadAccounts(basic, showAccountsList, accountsVersion, newAccount, accounts, updateInfo, refreshRequested)
            // Reads the list after the reload, so the test sees accounts that were just removed.
            if (readAccounts(showAccountsList).isEmpty()) {
                setDrawerOpen(papersPendingOpen, false)
                setEmptyState(primaryColorDrawable, false)
            }
        }

        private fun resetPage(state: ow1, state2: ow1, state3: ow1) {
            setListLoading(state, false)
            // Null clears the page index rather than pointing at page 0.
            writePageIndex(state2, null)
            setFilterVisible(state3, false)
        }

        private fun openDrawer(state: ow1) {
            setDrawerOpen(state, true)
        }

        private fun resetPageShowPanel(state: ow1, state2: ow1, state3: ow1) {
            setListLoading(state, false)
            writePageIndex(state2, null)
            setPanelVisible(state3, true)
        }

        private fun resetPageShowPlayer(state: ow1, state2: ow1, state3: ow1) {
            setListLoading(state, false)
            writePageIndex(state2, null)
            setPlayerVisible(state3, true)
        }

        private fun clearChannel(state: ow1, state2: ow1) {
            setDetailsOpen(state, false)
            // Null means no channel is selected. The details are closed first.
            writeSelectedChannel(state2, null)
        }

        private fun resetSelection(state: ow1, state2: ow1, state3: ow1) {
            setPanelVisible(state, false)
            writeSelectedIndex(state2, null)
            setFilterVisible(state3, false)
        }
    }
}
