/*
 * Runs the movie and series screens inside LiveHost against the local panel that LiveStubs starts.
 * Before each test an account for that panel is added and made active. The tests go through real
 * screen code and check shelves, categories, sheets, playback, the history, favourites, the sort
 * order, hidden categories, merged playlists, search and the player's popups. Each test ends by
 * closing the hosts and resetting the global and per-section settings that some tests change.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveHost
import com.galvotia.player.ui.live.LiveStubs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The movie and series jobs against the stub panel (stubs/run.py): the screens run through their
 * own code (VodRepo, CatalogDb, XtreamApi, the player).
 */
@RunWith(RobolectricTestRunner::class)
class VodJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    @Before
    fun activeStubAccount() {
        // The panel must be running before the account pointing at it is added and activated.
        LiveStubs.start()
        val account = PlaylistAccounts.add(context, "Stub panel", LiveStubs.xtream, "demo", "demo123")
        PlaylistAccounts.setActive(context, account.id)
    }

    @After
    fun close() {
        // Closes the screens that the LiveHost instances of the test opened.
        LiveHost.closeAll()
        // The settings are held in memory across tests.
        SettingsStore.update(context) { it.copy(externalPlayerVod = "") }
        // Resets the movie section to default SectionSettings, which brings back a category hidden
        // by an earlier test.
        AccountSettingsStore.updateSection(context, LiveStubs.xtream, "demo", CatalogSection.MOVIES) { SectionSettings() }
    }

    /**
     * With initialMovieId, the screen opens straight on that movie's sheet, as the resume tests
     * expect.
     */
    private fun movies(initialMovieId: Int? = null) = LiveHost {
        MoviesScreen(AppLanguage.ENGLISH, LiveStubs.xtream, "demo", "demo123", {}, {}, initialMovieId = initialMovieId)
    }

    private fun series() = LiveHost { SeriesScreen(AppLanguage.ENGLISH, LiveStubs.xtream, "demo", "demo123", {}, {}) }

    @Test
    fun moviesOpenWithShelvesCategoriesAndPosters() {
        val screen = movies()
        // The first wait allows 20 s for the catalogue to download and load; the second uses
        // waitFor's default.
        assertTrue(screen.waitFor("The Loop", 20_000) && screen.waitFor("Colour Bars: A History"))
        for (shelf in listOf(text(R.string.recently_watched), text(R.string.favorites), text(R.string.all), "Action", "Comedy")) {
            assertTrue(shelf, shelf in screen.texts())
        }
        // A server category shows only its movies.
        screen.click("Documentary")
        // 1000 ms of screen time lets the category's shelf load before the texts are read.
        screen.advance(1000)
        assertTrue("Colour Bars: A History" in screen.texts() && "The Loop" !in screen.texts())
    }

    @Test
    fun theSheetPlaysFromTheStartOrResumesAtTheSavedPosition() {
        // Movie 201 saved at 95 s of 600 s makes its sheet offer "Resume · 1:35".
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)
        val screen = movies(initialMovieId = 201)
        assertTrue(screen.waitFor("${text(R.string.resume)} · 1:35", 20_000))
        screen.click("${text(R.string.resume)} · 1:35")
        // Playing adds the movie to the history (RECENT shelf) and starts the player at the saved position.
        screen.advance(1000)
        // The movie history preferences are read directly to check that playing added 201.
        assertTrue(WatchHistory.ids(context, "galvotia_history_movies").contains(201))
        assertTrue(screen.playing().orEmpty().endsWith("/movie/demo/demo123/201.mp4"))
        // The stub's movie lasts 3 minutes: the player starts at the saved 95 s.
        assertTrue(player(screen)!!.currentPosition >= 95_000L)
        // The player's next movie is the next one of the same category.
        screen.click(text(R.string.next_movie))
        screen.advance(1000)
        assertTrue(screen.playing().orEmpty().endsWith("/movie/demo/demo123/202.mp4"))
        assertTrue(WatchHistory.ids(context, "galvotia_history_movies").contains(202))
    }

    @Test
    fun anExternalPlayerGetsTheMovieAndItsPosition() {
        // Any package name makes the screen start an intent instead of its own player; the test
        // reads it through the shadow application.
        SettingsStore.update(context) { it.copy(externalPlayerVod = "org.example.player") }
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)
        val screen = movies(initialMovieId = 201)
        assertTrue(screen.waitFor("${text(R.string.resume)} · 1:35", 20_000))
        screen.click("${text(R.string.resume)} · 1:35")
        screen.advance(500)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("org.example.player", intent.`package`)
        assertTrue(intent.dataString.orEmpty().endsWith("/movie/demo/demo123/201.mp4"))
        // The saved 95 s goes out as an int extra in milliseconds.
        assertEquals(95_000, intent.getIntExtra("position", 0))
    }

    @Test
    fun theSortOrderIsRememberedForTheSection() {
        val screen = movies()
        assertTrue(screen.waitFor("The Loop", 20_000))
        screen.click(text(R.string.sort))
        screen.click(text(R.string.imdb_rating))
        screen.advance(1000)
        // Expected order with IMDb rating chosen; filtering the screen texts to these titles and
        // removing repeats gives the order they are drawn in.
        val byRating = listOf("Test Pattern Story", "Colour Bars: A History", "The Loop", "Six Point Four")
        assertEquals(byRating, screen.texts().filter { it in byRating }.distinct())
        screen.close()
        // A new screen must keep the rating order, which shows the choice was stored for the
        // section.
        val again = movies()
        assertTrue(again.waitFor("The Loop", 20_000))
        assertEquals(byRating, again.texts().filter { it in byRating }.distinct())
    }

    @Test
    fun aHiddenCategoryLeavesTheRailAndStaysHidden() {
        val screen = movies()
        assertTrue(screen.waitFor("Comedy", 20_000))
        // A long click on the category opens its menu, which holds the hide option.
        screen.longClick("Comedy")
        screen.click(text(R.string.hide_this_category))
        screen.advance(500)
        assertTrue("Comedy" !in screen.texts() && "Action" in screen.texts())
        screen.close()
        // Comedy stays hidden in a new screen because the hide is kept in the section settings,
        // which close resets.
        val again = movies()
        assertTrue(again.waitFor("Action", 20_000))
        assertTrue("Comedy" !in again.texts())
    }

    @Test
    fun aLinkedPlaylistMergesIntoTheCatalogue() {
        val linked = PlaylistAccounts.add(context, "Trial", LiveStubs.xtream, "trial", "trial123")
        // toggle links the Trial account to the active one, so the movie screen also loads Trial's
        // catalogue.
        MergedSources.toggle(context, linked.id)
        val screen = movies()
        // The linked account's catalogue is downloaded and its categories join under its label.
        assertTrue(screen.waitFor("10 ${text(R.string.movies_2)}", 20_000))
        // Categories are grouped under each account's label in capitals.
        assertTrue("TRIAL" in screen.texts() && "STUB PANEL" in screen.texts())
    }

    @Test
    fun theSearchFieldFindsMoviesByName() {
        val screen = movies()
        assertTrue(screen.waitFor("Six Point Four", 20_000))
        screen.click(text(R.string.search))
        // The field starts empty, so it is found by "" and given "loop".
        screen.type("", "loop")
        screen.advance(2000)
        assertTrue("The Loop" in screen.texts() && "Six Point Four" !in screen.texts())
    }

    @Test
    fun favouritesAreKeptAndShownOnTheirShelf() {
        // Favourites live in a list of ids under this key; 202 is Six Point Four.
        FavoritesStore.save(context, "livestream_vod_favorites", listOf(202))
        val screen = movies()
        assertTrue(screen.waitFor("The Loop", 20_000))
        screen.click(text(R.string.favorites))
        screen.advance(1000)
        assertTrue("Six Point Four" in screen.texts() && "The Loop" !in screen.texts())
    }

    @Test
    fun seriesSheetListsSeasonsAndEpisodes() {
        val screen = series()
        assertTrue(screen.waitFor("Stub Street", 20_000))
        screen.click("Stub Street")
        // seasonLabel and localizedEpisodeName build the same labels as the sheet, so the test
        // does not spell them out.
        assertTrue(screen.waitFor(seasonLabel(AppLanguage.ENGLISH, 2)))
        screen.click(seasonLabel(AppLanguage.ENGLISH, 2))
        assertTrue(screen.texts().toString(), screen.waitFor("${localizedEpisodeName("", 1, AppLanguage.ENGLISH)} : New Neighbours"))
    }

    @Test
    fun anEpisodePlaysWithItsSeriesPlaylist() {
        val screen = series()
        assertTrue(screen.waitFor("Stub Street", 20_000))
        screen.click("Stub Street")
        assertTrue(screen.waitFor(text(R.string.play)))
        screen.click(text(R.string.play))
        screen.advance(1000)
        assertTrue(screen.playing().orEmpty().endsWith("/series/demo/demo123/30101.mp4"))
        // Episode 30101 is played, while the history records its series id, 301.
        assertTrue(WatchHistory.ids(context, "galvotia_history_series").contains(301))
        // The episode lasts minutes; its end goes on to the next episode (auto-next), and the
        // player's next-episode button to the one after.
        val player = playerView(screen)!!.player!!
        // The duration is unknown until the media loads, so the test waits for it before seeking.
        assertTrue(waitUntil(screen) { player.duration > 120_000 })
        // Seeking one second before the end lets the episode finish and auto-next start 30102.
        player.seekTo(player.duration - 1000)
        assertTrue(waitUntil(screen) { screen.playing().orEmpty().endsWith("/series/demo/demo123/30102.mp4") })
        screen.click(text(R.string.next_episode))
        assertTrue(screen.playing().orEmpty().endsWith("/series/demo/demo123/30103.mp4"))
    }

    @Test
    fun thePlayerPopupsSetSubtitlesPerSeriesSpeedAndAspect() {
        val screen = series()
        assertTrue(screen.waitFor("Stub Street", 20_000))
        screen.click("Stub Street")
        assertTrue(screen.waitFor(text(R.string.play)))
        screen.click(text(R.string.play))
        screen.advance(500)
        // Subtitles turned off stay off for this series only.
        screen.click(text(R.string.audio_subtitles))
        screen.click(text(R.string.off))
        // The wish is kept per series key: turning subtitles off for 301 leaves 302 at Default.
        assertEquals(SubtitleMemory.Wish.Off, SubtitleMemory.wish(context, "series:301"))
        assertEquals(SubtitleMemory.Wish.Default, SubtitleMemory.wish(context, "series:302"))
        screen.activity.onBackPressedDispatcher.onBackPressed()
        screen.advance(200)
        screen.click(text(R.string.speed))
        // DPAD right in the speed popup picks a faster speed than 1.
        screen.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(player(screen)!!.playbackParameters.speed > 1f)
        screen.activity.onBackPressedDispatcher.onBackPressed()
        screen.advance(200)
        screen.click(text(R.string.more))
        screen.click(text(R.string.zoom))
        // The zoom choice sets the PlayerView's resize mode directly.
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView(screen)!!.resizeMode)
    }

    /**
     * Checks done before each of up to 100 steps of 100 ms of screen time, returning true at the
     * first success and false when the steps run out.
     */
    private fun waitUntil(screen: LiveHost, done: () -> Boolean): Boolean {
        repeat(100) { if (done()) return true; screen.advance(100) }
        return false
    }

    private fun playerView(screen: LiveHost): androidx.media3.ui.PlayerView? {
        // Depth-first search that returns the first PlayerView in the tree, or null when there is
        // none.
        fun find(v: android.view.View): androidx.media3.ui.PlayerView? = v as? androidx.media3.ui.PlayerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(screen.activity.window.decorView)
    }

    private fun player(screen: LiveHost) = playerView(screen)?.player
}
