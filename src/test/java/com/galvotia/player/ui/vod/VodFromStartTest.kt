/*
 * Drives the whole app from MainActivity against the local xtream server: home's tiles, the movie
 * and series sheets, the movie player's controls, subtitles and translation, settings-built
 * players, and HLS playback. Each start first writes the state a real earlier session would leave:
 * consent, the Demo account, the login preferences and whatever watch history a test needs.
 * Screens are found through ScreenNodes texts, polled with AppHost.waitFor, and the player is dug
 * out of the view tree. Process-wide settings that a test changes are put back in close.
 */
package com.galvotia.player.ui.vod

import android.media.AudioManager
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ContentPreloader
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.common.playerClockText
import com.galvotia.player.ui.live.loadControl
import com.galvotia.player.ui.live.renderers
import com.galvotia.player.ui.login.ScreenNodes
import com.galvotia.player.ui.search.SearchCatalog
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** From the launcher: a movie of home's resume row opens in the movies screen, and home's Movies tile opens the catalogue. */
@RunWith(RobolectricTestRunner::class)
class VodFromStartTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server get() = "127.0.0.1:${StubServers.port("xtream")}/"
    /**
     * Every label is looked up in English, so the tests match the strings the screens draw in that
     * language.
     */
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    private lateinit var activity: MainActivity

    /**
     * Runs after each test: it closes the activities opened by AppHost and resets the two settings
     * that one test or another changes.
     */
    @After
    fun close() {
        AppHost.closeAll()
        // ExtraSettings and SettingsStore outlive a test in this process.
        ExtraSettings.setSubtitleTranslate(context, false)
        SettingsStore.update(context) { it.copy(preloadOnLaunch = true) }
    }

    /**
     * Hands AppHost.waitFor the screen's current texts and the condition to wait for.
     */
    private fun waitFor(screen: ScreenNodes, done: () -> Boolean) = AppHost.waitFor(activity, { screen.texts() }, done)

    /** Clicks home's poster tile titled [title] (its title is drawn just under the clickable poster). */
    private fun clickTile(title: String) {
        // Collects semantics nodes from every Compose root under the view. Each root is walked
        // level by level: generateSequence yields the children of the previous level until a level
        // comes out empty. Plain view groups are searched child by child.
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
                level.flatMap { it.children }.takeIf { it.isNotEmpty() }
            }.flatten().toList()
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        // A poster is a clickable node whose next sibling holds the title text. getOrNull gives
        // null when the node is the last child, and also when it has no parent (index -1 + 1 = 0
        // in an empty list). first throws if no tile matches.
        val tile = nodes(activity.window.decorView).first { node ->
            val siblings = node.parent?.children.orEmpty()
            node.config.getOrNull(SemanticsActions.OnClick) != null && siblings.getOrNull(siblings.indexOfFirst { it.id == node.id } + 1)
                ?.config?.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title }
        }
        tile.config[SemanticsActions.OnClick].action!!.invoke()
        // Lets 200 ms of app time pass so the click's effects are drawn before the next lookup.
        AppHost.advance(200)
    }

    /**
     * 95_000 ms saved for these movies is 1 min 35 s, hence "Resume · 1:35" on a sheet opened at
     * the saved position.
     */
    private val resume get() = "${text(R.string.resume)} · 1:35"

    /** An earlier start: consent given, Demo logged in, and what [seen] leaves; then home's tile [title] and its sheet. */
    private fun open(title: String, seen: suspend () -> Unit): ScreenNodes = runBlocking {
        LegalConsent.accept(context)
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        // The same account details go into the legacy login preferences, and commit makes them
        // readable at once.
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", "demo").putString("password", "demo123").commit()
        seen()
        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        // Home has loaded once the tile title shows. The sheet is open once the resume button with
        // the saved time appears.
        waitFor(screen) { screen.shows(title) }
        clickTile(title)
        waitFor(screen) { screen.shows(resume) }
        screen
    }

    /** The Loop half seen, its sheet opened from home's resume row. */
    private fun openTheLoop() = open("The Loop") {
        VodRepo.movieSetup(context, server, "demo", "demo123")
        WatchHistory.add(context, WatchHistory.MOVIES, 201)
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)
    }

    private fun player(): Player? {
        // Flattens the view tree depth first; the first PlayerView that has a player attached
        // gives the result, or null when none has one.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        return views(activity.window.decorView).filterIsInstance<PlayerView>().firstNotNullOfOrNull { it.player }
    }

    /**
     * Reads the language of the first format in the first selected text track group; this is null
     * while no subtitle is selected.
     */
    private fun subtitleLanguage(): String? = player()?.currentTracks?.groups
        ?.firstOrNull { it.type == C.TRACK_TYPE_TEXT && it.isSelected }?.getTrackFormat(0)?.language

    @Test
    fun homeOpensTheResumedMovieAndTheMovieCatalogue() {
        val screen = openTheLoop()
        // A similar title opened from that sheet: Back closes its sheet and stays in the movies screen.
        waitFor(screen) { screen.shows("Six Point Four") }
        screen.click("Six Point Four")
        waitFor(screen) { !screen.shows(resume) }
        activity.onBackPressedDispatcher.onBackPressed()
        // A count followed by the Movies label is the header of the movie catalogue, so its
        // appearance means Back stayed in the movies screen.
        waitFor(screen) { screen.texts().any { it.matches(Regex("\\d+ ${text(R.string.movies_2)}")) } }
        waitFor(screen) { screen.shows("The Loop") }
        screen.click("The Loop")
        waitFor(screen) { screen.shows(resume) }
        // Opened from outside for one movie, Back from its sheet leaves the movies screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(screen) { !screen.shows(resume) && screen.shows(text(R.string.movies_2)) }
        // Without the full count of 5, the movies screen was not left open behind home.
        assertFalse(screen.shows("5 ${text(R.string.movies_2)}"))

        screen.click(text(R.string.movies_2))
        // Opened from home's Movies tile, the catalogue lists all 5 movies, including Colour Bars.
        waitFor(screen) { screen.shows("5 ${text(R.string.movies_2)}") && screen.shows("Colour Bars: A History") }
    }

    @Test
    fun aWordOfATitleFindsThatMovieAndThatSeriesInTheirScreens() = runBlocking {
        // Logged in before the movie and series catalogues were saved: home warms the search
        // catalogue without them, and the screens save them when opened. (An earlier test of this
        // JVM may have saved them.) The preload on launch would save them too: it is off, and one
        // that an earlier test started ends first.
        SettingsStore.update(context) { it.copy(preloadOnLaunch = false) }
        (ContentPreloader::class.java.getDeclaredField("job").apply { isAccessible = true }.get(null) as Job?)?.cancelAndJoin()
        // Dropping the account's saved catalogue and clearing the search cache make home start
        // without either.
        CatalogDb.dropAccount(context, CatalogDb.keyOf(server, "demo", "demo123"))
        SearchCatalog.clear()
        LegalConsent.accept(context)
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", "demo").putString("password", "demo123").commit()

        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        waitFor(screen) { SearchCatalog.peek(server, "demo", "demo123") != null && screen.shows(text(R.string.movies_2)) }
        // The warmed search catalogue has no movies, because none were saved when home built it.
        assertTrue(SearchCatalog.peek(server, "demo", "demo123")!!.movies.isEmpty())

        screen.click(text(R.string.movies_2))
        waitFor(screen) { screen.shows("5 ${text(R.string.movies_2)}") }
        screen.click(text(R.string.search))
        // type finds the field by its search label and writes the query into it.
        screen.type(text(R.string.search), "loop")
        waitFor(screen) { screen.shows("1 ${text(R.string.movies_2)}") && screen.shows("The Loop") }
        // The field now shows "loop", so it is found by that text for the next query.
        screen.type("loop", "nowhere")
        waitFor(screen) { screen.shows("0 ${text(R.string.movies_2)}") }

        // Back closes the search, then the screen.
        repeat(3) { activity.onBackPressedDispatcher.onBackPressed(); AppHost.advance(300) }
        waitFor(screen) { screen.shows("Seasons and episodes") }
        screen.click(text(R.string.series_2))
        waitFor(screen) { screen.shows("Night Shift") }
        screen.click(text(R.string.search))
        screen.type(text(R.string.search), "street")
        waitFor(screen) { screen.shows("Stub Street") && !screen.shows("Night Shift") }
        screen.type("street", "nowhere")
        waitFor(screen) { !screen.shows("Stub Street") }
    }

    @Test
    fun theMoviePlayerShowsItsClockAndHidesItsControlsAfterTheirTimeoutAndItsVolumeBarOnlyOnAChange() {
        val screen = openTheLoop()
        screen.click(resume)
        val times = Regex("""\d+:\d\d / \d+:\d\d""")
        waitFor(screen) { screen.texts().any { times.matches(it) } }
        // Accepts the clock text for now or for a minute ago, so the check still passes if the
        // minute changes between drawing and reading.
        val clock = { listOf(playerClockText(), playerClockText(System.currentTimeMillis() - 60_000)).any { it in screen.texts() } }
        assertTrue(screen.texts().toString(), clock())
        // The position/duration text going away shows that the controls hid after their timeout,
        // while the clock stays.
        waitFor(screen) { screen.texts().none { times.matches(it) } }
        assertTrue(clock())
        val volumeBar = { screen.texts().any { Regex("""\d+%""").matches(it) } }
        assertFalse(screen.texts().toString(), volumeBar())
        val audio = context.getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Adds one step, wrapping to 0 past the maximum (max 15 and volume 15 give 0), so the
        // volume always changes.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1) % (max + 1), 0)
        waitFor(screen) { volumeBar() }
    }

    @Test
    fun aMovieLeftPartWayOffersResumeFromWhereItWasLeftOnItsSheetAtOnce() {
        val screen = openTheLoop()
        screen.click(resume)
        waitFor(screen) { screen.shows(text(R.string.back_10_s)) }
        // Four jumps of 10 s back move playback roughly 40 s before 1:35, so the sheet's resume
        // time must differ from it.
        repeat(4) { screen.click(text(R.string.back_10_s)) }
        activity.onBackPressedDispatcher.onBackPressed()
        // Back returns to the sheet, whose resume button now shows the newly saved position.
        waitFor(screen) { screen.texts().any { it.startsWith("${text(R.string.resume)} · ") } }
        assertFalse(screen.texts().toString(), screen.shows(resume))
    }

    @Test
    fun translateShowsOnlyWithItsSettingOnAndGivesTheSubtitleCuesThroughTheTranslator() {
        // Turned on before launch, so the player starts with the translate setting enabled.
        ExtraSettings.setSubtitleTranslate(context, true)
        val screen = openTheLoop()
        screen.click(resume)
        waitFor(screen) { screen.shows(text(R.string.audio_subtitles)) }
        screen.click(text(R.string.audio_subtitles))
        // The Loop's English subtitles (the last "English" of the sheet, under the audio tracks).
        waitFor(screen) { screen.shows("German") }
        screen.click("English")
        waitFor(screen) { screen.shows(text(R.string.translate)) }
        // Switching the setting while the player is open must hide and then show the translate
        // button again.
        ExtraSettings.setSubtitleTranslate(context, false)
        waitFor(screen) { !screen.shows(text(R.string.translate)) }
        ExtraSettings.setSubtitleTranslate(context, true)
        waitFor(screen) { screen.shows(text(R.string.translate)) }
        screen.click(text(R.string.translate))
        // These lines are subtitle cues that went through the translator to the screen.
        waitFor(screen) { screen.texts().any { Regex("Line \\d+ of the English subtitles.").matches(it) } }
    }

    @Test
    fun theSubtitleChosenInThePlayerIsRememberedForTheSeries() {
        val screen = open("Stub Street") {
            VodRepo.seriesSetup(context, server, "demo", "demo123")
            WatchHistory.add(context, WatchHistory.SERIES, 301)
            // Episode 30101 of series 301 is left at 95 s of 180 s.
            PlaybackPositions.save(context, PlaybackPositions.episodeKey("30101"), 95_000L, 180_000L)
        }
        screen.click(resume)
        waitFor(screen) { screen.shows(text(R.string.audio_subtitles)) }
        screen.click(text(R.string.audio_subtitles))
        // The German subtitles (the last "German" of the sheet, under the audio tracks).
        waitFor(screen) { screen.shows("German") }
        screen.click("German")
        // The text track chosen in the player has language "de".
        waitFor(screen) { subtitleLanguage() == "de" }
        // Played again from the sheet, by a new player, the episode starts with the series' subtitles.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed(); AppHost.advance(300) }
        // The old player must be gone, so the next play builds a new one that has to take the
        // remembered subtitle.
        waitFor(screen) { player() == null && screen.texts().any { it.startsWith("${text(R.string.resume)} · ") } }
        screen.click(screen.texts().first { it.startsWith("${text(R.string.resume)} · ") })
        waitFor(screen) { subtitleLanguage() == "de" }
    }

    @Test
    fun theMoviePlayerIsBuiltWithTheDecoderAndBufferChosenInSettings() {
        // Settings are set before launch so that the player is built from them.
        SettingsStore.update(context) { it.copy(decoder = DecoderMode.AUTO, buffer = BufferMode.UNSTABLE) }
        try {
            val screen = openTheLoop()
            screen.click(resume)
            waitFor(screen) { player()?.currentMediaItem != null }
            val player = player() as ExoPlayer
            // Auto keeps both of NextLib's FFmpeg renderers; the unstable-link buffer keeps 60 to 240 s.
            assertEquals(listOf("FfmpegAudioRenderer", "FfmpegVideoRenderer"), renderers(player).filter { it.startsWith("Ffmpeg") }.sorted())
            // The load control keeps microseconds: 60_000_000 µs is 60 s and 240_000_000 µs is 240
            // s.
            assertEquals(60_000_000L to 240_000_000L, loadControl(player).let { it["minBufferUs"] to it["maxBufferUs"] })
        } finally {
            // finally restores the buffer even when an assertion fails, since SettingsStore keeps
            // the value for later tests.
            SettingsStore.update(context) { it.copy(buffer = BufferMode.BALANCED) }
        }
    }

    @Test
    fun theHlsMovieOfThePanelPlays() {
        val screen = open("Colour Bars: A History") {
            VodRepo.movieSetup(context, server, "demo", "demo123")
            WatchHistory.add(context, WatchHistory.MOVIES, 205)
            PlaybackPositions.save(context, PlaybackPositions.movieKey(205), 95_000L, 600_000L)
        }
        screen.click(resume)
        // Passing 96_000 ms means playback resumed at 95 s and then advanced, not merely loaded.
        waitFor(screen) { (player()?.currentPosition ?: 0L) > 96_000L }
        assertTrue(player()!!.isPlaying)
        // The stream URL for movie 205 uses the .m3u8 extension, built from server, account and
        // id.
        assertEquals("http://${server}movie/demo/demo123/205.m3u8", player()!!.currentMediaItem?.localConfiguration?.uri.toString())
    }
}
