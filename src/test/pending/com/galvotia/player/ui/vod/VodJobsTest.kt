package com.galvotia.player.ui.vod

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.login.LocalStubs
import com.galvotia.player.ui.login.ScreenNodes
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The movie and series jobs against the stub panel (stubs/run.py): the screens run through their
 * own code (VodRepo, CatalogDb, XtreamApi, the player). Waits in src/test/pending until ui/vod
 * builds; then the screens are reached from the app's start (AppHost) as the root shows them.
 */
@RunWith(RobolectricTestRunner::class)
class VodJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    @Before
    fun activeStubAccount() {
        LocalStubs.start()
        val account = PlaylistAccounts.add(context, "Stub panel", LocalStubs.xtream, "demo", "demo123")
        PlaylistAccounts.setActive(context, account.id)
    }

    private fun movies(initialMovieId: Int? = null): ScreenNodes {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MoviesScreen(AppLanguage.ENGLISH, LocalStubs.xtream, "demo", "demo123", {}, {}, initialMovieId = initialMovieId)
        }
        return ScreenNodes(activity)
    }

    private fun series(): ScreenNodes {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { SeriesScreen(AppLanguage.ENGLISH, LocalStubs.xtream, "demo", "demo123", {}, {}) }
        return ScreenNodes(activity)
    }

    @Test
    fun moviesOpenWithShelvesCategoriesAndPosters() {
        val screen = movies()
        screen.waitFor { screen.shows("The Loop") && screen.shows("Colour Bars: A History") }
        for (shelf in listOf(text(R.string.recently_watched), text(R.string.favorites), text(R.string.all), "Action", "Comedy")) {
            assertTrue(shelf, screen.shows(shelf))
        }
        // A server category shows only its movies.
        screen.click("Documentary")
        screen.waitFor { !screen.shows("The Loop") && screen.shows("Colour Bars: A History") }
    }

    @Test
    fun theSheetPlaysFromTheStartOrResumesAtTheSavedPosition() {
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)
        val screen = movies(initialMovieId = 201)
        screen.waitFor { screen.shows("${text(R.string.resume)} · 1:35") }
        screen.click("${text(R.string.resume)} · 1:35")
        // Playing adds the movie to the history (RECENT shelf).
        screen.waitFor { WatchHistory.ids(context, "galvotia_history_movies").contains(201) }
    }

    @Test
    fun favouritesAreKeptAndShownOnTheirShelf() {
        FavoritesStore.save(context, "livestream_vod_favorites", listOf(202))
        val screen = movies()
        screen.waitFor { screen.shows("The Loop") }
        screen.click(text(R.string.favorites))
        screen.waitFor { screen.shows("Six Point Four") && !screen.shows("The Loop") }
    }

    @Test
    fun seriesSheetListsSeasonsAndEpisodes() {
        val screen = series()
        screen.waitFor { screen.shows("Stub Street") }
        screen.click("Stub Street")
        screen.waitFor { screen.shows(seasonLabel(AppLanguage.ENGLISH, 2)) }
        screen.click(seasonLabel(AppLanguage.ENGLISH, 2))
        screen.waitFor { screen.shows("${localizedEpisodeName("", 1, AppLanguage.ENGLISH)} : New Neighbours") }
    }
}
