package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveHost
import com.galvotia.player.ui.login.LocalStubs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        LocalStubs.start()
        val account = PlaylistAccounts.add(context, "Stub panel", LocalStubs.xtream, "demo", "demo123")
        PlaylistAccounts.setActive(context, account.id)
    }

    @After
    fun close() = LiveHost.closeAll()

    private fun movies(initialMovieId: Int? = null) = LiveHost {
        MoviesScreen(AppLanguage.ENGLISH, LocalStubs.xtream, "demo", "demo123", {}, {}, initialMovieId = initialMovieId)
    }

    private fun series() = LiveHost { SeriesScreen(AppLanguage.ENGLISH, LocalStubs.xtream, "demo", "demo123", {}, {}) }

    @Test
    fun moviesOpenWithShelvesCategoriesAndPosters() {
        val screen = movies()
        assertTrue(screen.waitFor("The Loop", 20_000) && screen.waitFor("Colour Bars: A History"))
        for (shelf in listOf(text(R.string.recently_watched), text(R.string.favorites), text(R.string.all), "Action", "Comedy")) {
            assertTrue(shelf, shelf in screen.texts())
        }
        // A server category shows only its movies.
        screen.click("Documentary")
        screen.advance(1000)
        assertTrue("Colour Bars: A History" in screen.texts() && "The Loop" !in screen.texts())
    }

    @Test
    fun theSheetPlaysFromTheStartOrResumesAtTheSavedPosition() {
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)
        val screen = movies(initialMovieId = 201)
        assertTrue(screen.waitFor("${text(R.string.resume)} · 1:35", 20_000))
        screen.click("${text(R.string.resume)} · 1:35")
        // Playing adds the movie to the history (RECENT shelf) and starts the player at the saved position.
        screen.advance(1000)
        assertTrue(WatchHistory.ids(context, "galvotia_history_movies").contains(201))
        assertTrue(screen.playing().orEmpty().endsWith("/movie/demo/demo123/201.mp4"))
    }

    @Test
    fun favouritesAreKeptAndShownOnTheirShelf() {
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
        assertTrue(screen.waitFor(seasonLabel(AppLanguage.ENGLISH, 2)))
        screen.click(seasonLabel(AppLanguage.ENGLISH, 2))
        assertTrue(screen.texts().toString(), screen.waitFor("${localizedEpisodeName("", 1, AppLanguage.ENGLISH)} : New Neighbours"))
    }
}
