/*
 * Calls MainActivity.navigateTo and currentDestination directly on state holders the test owns, so
 * each test can set any mix of flags and read exactly what a destination changes. JUnit builds a
 * new instance per test, so every holder starts fresh, and the activity started at construction is
 * ended by closeAll after each test.
 */
package com.galvotia.player

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.QuickDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules navigateTo and the highlighted destination rest on. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @After
    fun close() = AppHost.closeAll()

    /**
     * Started when the instance is built, before any test method runs, and passed as navigateTo's
     * first argument.
     */
    private val activity = AppHost.start().get()
    private val live = mutableStateOf(false)
    private val search = mutableStateOf(false)
    private val sport = mutableStateOf(false)
    private val settings = mutableStateOf(false)
    private val catalog = mutableStateOf(false)
    private val movies = mutableStateOf(false)
    private val series = mutableStateOf(false)
    private val multi = mutableStateOf(false)
    private val movieId = mutableStateOf<Int?>(null)
    private val seriesId = mutableStateOf<Int?>(null)
    private val guide = mutableStateOf(false)
    private val session = mutableIntStateOf(0)
    private val fullscreen = mutableStateOf(false)
    private val channelId = mutableStateOf<Int?>(null)
    private val language = mutableStateOf(AppLanguage.ENGLISH)
    /**
     * The screens opened over the base screen; live, guide and the ids are kept out, so counts
     * over this list show how many overlays stay open.
     */
    private val overlays = listOf(search, sport, settings, catalog, movies, series, multi)

    /**
     * Passes every holder in the order navigateTo takes them, then the destination.
     */
    private fun go(to: QuickDestination) = MainActivity.navigateTo(
        activity, live, search, sport, settings, catalog, movies, series, multi, movieId, seriesId, guide,
        session, fullscreen, channelId, language, to,
    )

    /**
     * Returns the destination to highlight, or null when none applies.
     */
    private fun highlighted() =
        MainActivity.currentDestination(search, sport, settings, movies, series, multi, live, guide)

    @Test
    fun eachDestinationClosesTheOthersAndOpensOverTheBaseScreen() {
        go(QuickDestination.LIVE)
        assertTrue(live.value)
        // The first LIVE raises the session counter from 0 to 1; a second LIVE while live is
        // already on leaves it at 1.
        assertEquals(1, session.intValue)
        go(QuickDestination.LIVE)
        assertEquals(1, session.intValue)
        for (to in listOf(QuickDestination.MOVIES, QuickDestination.SERIES, QuickDestination.SEARCH, QuickDestination.SETTINGS)) {
            // Every overlay open and both ids set, as if screens were stacked; each destination
            // must leave exactly its own overlay open, clear the ids and keep live on.
            overlays.forEach { it.value = true }
            movieId.value = 5
            seriesId.value = 6
            go(to)
            assertEquals(to, highlighted())
            assertEquals(1, overlays.count { it.value })
            assertNull(movieId.value)
            assertNull(seriesId.value)
            assertTrue(live.value)
        }
        go(QuickDestination.GUIDE)
        assertEquals(QuickDestination.GUIDE, highlighted())
        // Opening the guide raises the session to 2 and closes every overlay.
        assertEquals(2, session.intValue)
        assertEquals(0, overlays.count { it.value })
        go(QuickDestination.LIVE)
        // LIVE from the guide raises the session again, to 3, and turns the guide off.
        assertEquals(3, session.intValue)
        assertFalse(guide.value)
        go(QuickDestination.HOME)
        assertEquals(QuickDestination.HOME, highlighted())
        assertFalse(live.value)
    }

    @Test
    fun theHighlightedDestinationFollowsItsPriority() {
        overlays.forEach { it.value = true }
        live.value = true
        guide.value = true
        val order = listOf(search to QuickDestination.SEARCH, sport to QuickDestination.SPORT,
            settings to QuickDestination.SETTINGS, movies to QuickDestination.MOVIES, series to QuickDestination.SERIES)
        for ((flag, destination) in order) {
            assertEquals(destination, highlighted())
            flag.value = false
        }
        // Only multi is still on among the overlays, and it yields null: it outranks the guide but
        // has no quick destination of its own.
        assertNull(highlighted())
        multi.value = false
        assertEquals(QuickDestination.GUIDE, highlighted())
        live.value = false
        // guide is still true here, yet HOME wins: the guide is highlighted only while live is on.
        assertEquals(QuickDestination.HOME, highlighted())
    }

    @Test
    fun theSportHubIsRefusedWhileItsCloudFlagIsOff() {
        settings.value = true
        // LivaCloud.state is shared by the whole process; a flags map with sportHub set to false
        // refuses the sport hub.
        LivaCloud.state = LivaCloud.State(flags = mapOf("sportHub" to false))
        go(QuickDestination.SPORT)
        assertFalse(sport.value)
        // The refused destination still closes the settings that were open.
        assertFalse(settings.value)
        assertEquals(tr(language.value, R.string.cloud_feature_disabled), ShadowToast.getTextOfLatestToast())
        // A default State leaves sportHub on, and resetting it keeps the refusal from reaching
        // later tests.
        LivaCloud.state = LivaCloud.State()
        go(QuickDestination.SPORT)
        assertTrue(sport.value)
    }
}
