/*
 * Tests global search against the local stub Xtream panel under Robolectric. saveCatalogue caches
 * the movies, series and live channels for one login. The first two tests build a
 * SearchCatalog.Data from those caches: the first searches it with searchHits and opens a hit, the
 * second opens programmes with openProgram. The third starts the app through AppHost, adds an
 * account while it runs, and reads the search results from the screen. AppHost.closeAll runs after
 * every test.
 */
package com.galvotia.player.ui.search

import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import com.galvotia.player.AppHost
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.Reminders
import com.galvotia.player.ui.live.guideStrings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.login.ScreenNodes
import com.galvotia.player.ui.vod.VodRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Global search over the stub panel's catalogue, for the active and a second account. */
@RunWith(RobolectricTestRunner::class)
class GlobalSearchJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the stub's port is read on each use. The value has no scheme and ends in a
     * slash.
     */
    private val server get() = "127.0.0.1:${StubServers.port("xtream")}/"

    /**
     * JUnit runs this after every test, including failed ones, and it leaves cleanup to
     * AppHost.closeAll.
     */
    @After
    fun close() = AppHost.closeAll()

    /**
     * VodRepo caches movies and series for this login. Live categories and channels are fetched
     * from the stub and saved to LiveTvCache. getOrThrow makes a failed live load fail the test
     * here instead of leaving the cache empty.
     */
    private suspend fun saveCatalogue(user: String, pass: String) {
        VodRepo.movieSetup(context, server, user, pass)
        VodRepo.seriesSetup(context, server, user, pass)
        val live = XtreamApi(server, user, pass).loadLiveData().getOrThrow()
        LiveTvCache.save(context, server, user, pass, live.categories, live.channels)
    }

    @Test
    fun warmedCatalogueFindsChannelsMoviesAndSeriesOfBothAccountsRanked() = runBlocking {
        // Both logins are cached before any search, so results from either account come from the
        // device alone.
        saveCatalogue("demo", "demo123")
        saveCatalogue("trial", "trial123")
        // Second is added before Demo is upserted, which makes Demo the account the search is
        // warmed for.
        val second = PlaylistAccounts.add(context, "Second", server, "trial", "trial123")
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        SearchCatalog.warm(context, server, "demo", "demo123")
        // peek returns what warm built; the !! fails the test if warm left nothing.
        val data = SearchCatalog.peek(server, "demo", "demo123")!!

        // Channels first (shorter titles first), then movies, then series.
        val hits = searchHits(context, data, "stub sport")
        // Each title appears twice, once for each account, because both logins read the same stub
        // catalogue. That gives 2 channels × 2 accounts = 4 hits.
        assertEquals(listOf("Stub Sport 1", "Stub Sport 1", "Stub Sport 2 HD", "Stub Sport 2 HD"), hits.map { it.label })
        // Movies and series of every saved account are searched too.
        assertEquals(listOf("The Loop", "The Loop"), searchHits(context, data, "the loop").map { it.label })
        assertEquals(listOf("Stub Street", "Stub Street"), searchHits(context, data, "street").map { it.label })
        // A query of only spaces gives no hits at all, not the whole catalogue.
        assertTrue(searchHits(context, data, "   ").isEmpty())

        // A hit of the other account adds that account to the merged selection, then opens.
        val other = hits.filterIsInstance<SearchHit.Channel>().first { it.sourceId == second.id }
        assertEquals("Second", other.sourceLabel)
        assertFalse(MergedSources.isSelected(context, second.id))
        val opened = ArrayList<Int>()
        // The first lambda records the stream id of the channel being opened. The other two
        // callbacks do nothing here.
        OpenSearchHitAction(other, context, { opened += it }, {}, {}).invoke()
        assertTrue(MergedSources.isSelected(context, second.id))
        // Exactly one channel was opened, the one from the hit.
        assertEquals(listOf(other.channel.streamId), opened)
    }

    @Test
    fun aProgrammeOnNowOpensItsChannelALaterOneTogglesItsReminder() = runBlocking {
        saveCatalogue("demo", "demo123")
        val data = SearchCatalog.load(context, server, "demo", "demo123")
        val channel = data.channels.first()
        val now = System.currentTimeMillis()
        val strings = guideStrings(AppLanguage.ENGLISH)
        val opened = ArrayList<Int>()
        val catalog = mutableStateOf<SearchCatalog.Data?>(data)
        // The programme starts one minute before now and ends one minute after, so it is on now.
        // Opening it plays its channel.
        openProgram(context, strings, { opened += it }, catalog, channel,
            XtreamEpgProgram(channel.epgChannelId, now - 60_000, now + 60_000, "News at noon", ""), now)
        assertEquals(listOf(channel.streamId), opened)

        // This programme starts 3_600_000 ms (one hour) after now and ends at two hours, so it
        // lies in the future.
        val later = XtreamEpgProgram(channel.epgChannelId, now + 3_600_000, now + 7_200_000, "Evening news", "")
        // The id of the reminder for this programme, used to look it up in Reminders.state.
        val id = Reminders.build(context, channel, later, false).id
        // Opening a future programme once adds its reminder, and opening it again removes it.
        // Neither open plays a channel.
        openProgram(context, strings, { opened += it }, catalog, channel, later, now)
        assertTrue(Reminders.state.value.any { it.id == id })
        openProgram(context, strings, { opened += it }, catalog, channel, later, now)
        assertFalse(Reminders.state.value.any { it.id == id })
        assertEquals(1, opened.size)
    }

    @Test
    fun anAccountAddedWhileTheAppRunsShowsItsChannelsInGlobalSearch() = runBlocking {
        LegalConsent.accept(context)
        saveCatalogue("demo", "demo123")
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        // commit, unlike apply, finishes writing before the next line runs. The logged-in session
        // for demo is therefore stored before the activity starts.
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", "demo").putString("password", "demo123").commit()
        val activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        // Waits until the running app has built demo's search catalogue.
        AppHost.waitFor(activity, { screen.texts() }) { SearchCatalog.peek(server, "demo", "demo123") != null }

        // Added as Settings → Accounts adds it; its catalogue is not on the device yet.
        PlaylistAccounts.add(context, "Second", server, "trial", "trial123")
        // A down event then an up event of the MENU key make one full key press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Menu") }
        screen.click("Search")
        screen.type("Search channels, movies, series…", "sport")
        // Passes once the results show a channel group labelled with the second account's name.
        AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Channels · Second") }
    }
}
