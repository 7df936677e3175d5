/*
 * Drives the app from launch against the local Xtream test server, with the state of an earlier
 * start written into preferences and caches before AppHost starts MainActivity. Each test first
 * seeds consent, accounts, catalogues and watch history, because the activity reads them as it
 * starts. It then waits on ScreenNodes texts or on app state through waitFor, presses keys and
 * clicks by visible text. The three tests cover home with the Menu key's quick menu leading to
 * search, the warning that a subscription ends soon, and clearing the history from Settings.
 */
package com.galvotia.player.ui.home

import android.view.KeyEvent
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.login.ScreenNodes
import com.galvotia.player.ui.vod.VodRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** From the launcher: home after a saved login, the Menu key's quick menu, search and a hit opened. */
@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the address is rebuilt on each read from the port StubServers reports for
     * "xtream"; it has no scheme and ends in a slash, and the same string goes to every seeding
     * call and to the saved login.
     */
    private val server get() = "127.0.0.1:${StubServers.port("xtream")}/"

    /**
     * Set by each test from AppHost.start; waitFor reads it, so waitFor may only be called after
     * start.
     */
    private lateinit var activity: MainActivity

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    fun close() = AppHost.closeAll()

    /**
     * Hands AppHost.waitFor a way to read the screen's texts and the condition that ends the wait.
     */
    private fun waitFor(screen: ScreenNodes, done: () -> Boolean) = AppHost.waitFor(activity, { screen.texts() }, done)

    /** The account an earlier start logged in with. */
    private fun loggedIn(name: String, user: String, pass: String) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the saved login is stored before
        // AppHost.start reads it.
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", name).putString("server_url", server)
            .putString("username", user).putString("password", pass).commit()
    }

    @Test
    fun homeShowsItsRowsTheMenuKeyOpensTheQuickMenuAndASearchHitOfTheOtherAccountOpens() = runBlocking {
        // An earlier start: consent given, two accounts with their catalogues, Demo logged in.
        LegalConsent.accept(context)
        // Both accounts get movies, series and live data from the test server, so search can find
        // channels of either; getOrThrow fails the test if a live load fails.
        for ((user, pass) in listOf("demo" to "demo123", "trial" to "trial123")) {
            VodRepo.movieSetup(context, server, user, pass)
            VodRepo.seriesSetup(context, server, user, pass)
            val live = XtreamApi(server, user, pass).loadLiveData().getOrThrow()
            LiveTvCache.save(context, server, user, pass, live.categories, live.channels)
        }
        // Second is added first and kept for its id; upsertCurrent then makes Demo the current
        // account, so Second stays an account that is not active.
        val second = PlaylistAccounts.add(context, "Second", server, "trial", "trial123")
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        loggedIn("Demo", "demo", "demo123")
        // Stream 101 in the live history gives home a recently watched channel, whose name the
        // wait below looks for.
        WatchHistory.add(context, WatchHistory.LIVE, 101)

        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        waitFor(screen) { screen.shows("Stub News 24") }

        // Down, then up: the Menu key reaches the activity as one full press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        waitFor(screen) { screen.shows("Menu") }
        screen.click("Search")
        waitFor(screen) { screen.shows("Start typing, results appear instantly.") }
        // Choosing Search must also close the quick menu.
        assertFalse(screen.shows("Menu"))

        // Channels of both accounts, and programmes of the guide (their header above them).
        screen.type("Search channels, movies, series…", "sport")
        // Both must show: the channel group of the second account and the header of the guide's
        // programmes.
        waitFor(screen) { screen.shows("Channels · Second") && screen.shows("Programmes") }
        // Before the click the second account is not among MergedSources; opening its hit selects
        // it, as the next assert checks.
        assertFalse(MergedSources.isSelected(context, second.id))
        screen.click("Channels · Second")
        assertTrue(MergedSources.isSelected(context, second.id))
        // The wait ends once ErrorJournal.screen reads "live", after which the search results must
        // be gone.
        waitFor(screen) { ErrorJournal.screen == "live" }
        assertFalse(screen.shows("Channels · Second"))
    }

    @Test
    fun homeWarnsThatTheActiveSubscriptionEndsSoon() {
        // The stub's trial account ends in two days (at midnight UTC), so less than two whole days are left.
        LegalConsent.accept(context)
        loggedIn("Trial", "trial", "trial123")
        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        // The expected text comes from the English string resource through tr with a count of 1,
        // so the test follows the resource's wording rather than a fixed sentence.
        waitFor(screen) { screen.shows(tr(AppLanguage.ENGLISH, R.string.your_subscription_ends_in_days, 1)) }
    }

    @Test
    fun clearingTheWatchHistoryInSettingsAlsoEmptiesHomesRecentChannels() = runBlocking {
        LegalConsent.accept(context)
        val live = XtreamApi(server, "demo", "demo123").loadLiveData().getOrThrow()
        LiveTvCache.save(context, server, "demo", "demo123", live.categories, live.channels)
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        loggedIn("Demo", "demo", "demo123")
        WatchHistory.add(context, WatchHistory.LIVE, 101)

        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        // Waits on the saved snapshot rather than on the screen, so a recent channel is known to
        // be stored before Settings clears it.
        waitFor(screen) { HomeRowsCache.load(context).recentLive.isNotEmpty() }
        val en = AppLanguage.ENGLISH
        // Settings, then System and maintenance, then Clear history, each label taken from the
        // English resources.
        screen.click(tr(en, R.string.settings_2))
        screen.click(tr(en, R.string.system_and_maintenance))
        screen.click(tr(en, R.string.clear_history))
        // Read right after the click with no wait, so the clearing must have emptied the saved
        // snapshot by the time the click returns.
        assertTrue(HomeRowsCache.load(context).recentLive.isEmpty())
    }
}
