package com.galvotia.player.ui.home

import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.vod.VodRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home rows built from the stub panel's catalogue and this device's watch history. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server get() = "127.0.0.1:${StubServers.port("xtream")}/"

    /** Saves the panel's catalogue as a content update would. */
    private suspend fun saveCatalogue() {
        VodRepo.movieSetup(context, server, "demo", "demo123")
        VodRepo.seriesSetup(context, server, "demo", "demo123")
        val live = XtreamApi(server, "demo", "demo123").loadLiveData().getOrThrow()
        LiveTvCache.save(context, server, "demo", "demo123", live.categories, live.channels)
    }

    private suspend fun rows() = loadHomeRows(context, server, "demo", "demo123")

    @Test
    fun homeRowsComeFromTheCatalogueInOrderAndHiddenItemsStayHidden() = runBlocking {
        saveCatalogue()
        WatchHistory.add(context, WatchHistory.LIVE, 103)
        WatchHistory.add(context, WatchHistory.LIVE, 101)
        // One movie half seen, one nearly finished: only the first is to continue.
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 1_800_000, 3_600_000)
        PlaybackPositions.save(context, PlaybackPositions.movieKey(205), 3_500_000, 3_600_000)
        WatchHistory.add(context, WatchHistory.MOVIES, 201)
        WatchHistory.add(context, WatchHistory.MOVIES, 205)

        val data = rows()
        assertEquals(listOf(101, 103), data.recentLive.map { it.streamId })
        assertEquals(listOf("Stub News 24", "Stub Sport 1"), data.recentLive.map { it.name })
        assertEquals(listOf(201), data.resume.map { it.id })
        assertEquals(0.5f, data.resume[0].progress, 0.01f)
        // Newest first; best rated first, numbered on screen.
        assertEquals(listOf(203, 201, 202, 204, 205), data.freshMovies.map { it.id })
        assertEquals(listOf(203, 205, 201, 202, 204), data.topMovies.map { it.id })
        assertEquals(listOf(301, 302, 303), data.topSeries.map { it.id })

        // Hidden: gone from its row now and after a new load, until the title is watched again.
        HomeRowHidden.hide(context, HomeRowHidden.TOP_MOVIES, "203")
        HomeRowHidden.hide(context, HomeRowHidden.LIVE, "101")
        val hidden = rows()
        assertEquals(listOf(205, 201, 202, 204), hidden.topMovies.map { it.id })
        assertEquals(listOf(203, 201, 202, 204, 205), hidden.freshMovies.map { it.id })
        assertEquals(listOf(103), hidden.recentLive.map { it.streamId })
        WatchHistory.add(context, WatchHistory.LIVE, 101)
        assertEquals(listOf(101, 103), rows().recentLive.map { it.streamId })

        // The snapshot saved for the next start reads back the same rows.
        HomeRowsCache.save(context, data)
        assertEquals(data, HomeRowsCache.load(context))
    }

    @Test
    fun rowsFollowTheSettingsOrderAndEmptyOrSwitchedOffRowsAreLeftOut() {
        val movie = NewItem(1, ResumeKind.MOVIE, "A", "", 0)
        val data = HomeRowsData(
            recentLive = listOf(RecentChannel(7, "Seven", "")),
            topMovies = listOf(movie),
            freshMovies = listOf(movie),
            freshSeries = listOf(NewItem(2, ResumeKind.SERIES, "B", "", 0)),
        )
        val none: (String) -> Set<String> = { emptySet() }
        assertEquals(listOf("live", "top_movies", "movies", "series"), shownRows(data, { true }, none))
        assertEquals(listOf("live", "movies", "series"), shownRows(data, { it != "top_movies" }, none))
        // A row whose every item is hidden is left out like an empty one.
        assertEquals(listOf("top_movies", "movies", "series"), shownRows(data, { true }) { if (it == "live") setOf("7") else emptySet() })
        assertTrue(shownRows(HomeRowsData(), { true }, none).isEmpty())
    }
}
