package com.galvotia.player.ui.vod

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.common.playerClockText
import com.galvotia.player.ui.login.ScreenNodes
import kotlinx.coroutines.runBlocking
import org.junit.After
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
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    private lateinit var activity: MainActivity

    @After
    fun close() {
        AppHost.closeAll()
        // ExtraSettings outlives a test in this process.
        ExtraSettings.setSubtitleTranslate(context, false)
    }

    private fun waitFor(screen: ScreenNodes, done: () -> Boolean) = AppHost.waitFor(activity, { screen.texts() }, done)

    /** Clicks home's poster tile titled [title] (its title is drawn under the clickable poster). */
    private fun clickTile(title: String) {
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
                level.flatMap { it.children }.takeIf { it.isNotEmpty() }
            }.flatten().toList()
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        val tile = nodes(activity.window.decorView).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.parent?.children.orEmpty()
                .any { sibling -> sibling.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title } }
        }
        tile.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.advance(200)
    }

    private val resume get() = "${text(R.string.resume)} · 1:35"

    /** An earlier start: consent given, Demo logged in with its catalogue, The Loop half seen; its sheet from home. */
    private fun openTheLoop(): ScreenNodes = runBlocking {
        LegalConsent.accept(context)
        VodRepo.movieSetup(context, server, "demo", "demo123")
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", "demo").putString("password", "demo123").commit()
        WatchHistory.add(context, WatchHistory.MOVIES, 201)
        PlaybackPositions.save(context, PlaybackPositions.movieKey(201), 95_000L, 600_000L)

        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        waitFor(screen) { screen.shows("The Loop") }
        clickTile("The Loop")
        waitFor(screen) { screen.shows(resume) }
        screen
    }

    @Test
    fun homeOpensTheResumedMovieAndTheMovieCatalogue() {
        val screen = openTheLoop()
        // Opened from outside for one movie, Back from its sheet leaves the movies screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(screen) { !screen.shows(resume) && screen.shows(text(R.string.movies_2)) }
        assertFalse(screen.shows("5 ${text(R.string.movies_2)}"))

        screen.click(text(R.string.movies_2))
        waitFor(screen) { screen.shows("5 ${text(R.string.movies_2)}") && screen.shows("Colour Bars: A History") }
    }

    @Test
    fun theMoviePlayerShowsItsClockAndHidesItsControlsAfterTheirTimeout() {
        val screen = openTheLoop()
        screen.click(resume)
        val times = Regex("""\d+:\d\d / \d+:\d\d""")
        waitFor(screen) { screen.texts().any { times.matches(it) } }
        val clock = { listOf(playerClockText(), playerClockText(System.currentTimeMillis() - 60_000)).any { it in screen.texts() } }
        assertTrue(screen.texts().toString(), clock())
        waitFor(screen) { screen.texts().none { times.matches(it) } }
        assertTrue(clock())
    }

    @Test
    fun aMovieLeftPartWayOffersResumeFromWhereItWasLeftOnItsSheetAtOnce() {
        val screen = openTheLoop()
        screen.click(resume)
        waitFor(screen) { screen.shows(text(R.string.back_10_s)) }
        repeat(4) { screen.click(text(R.string.back_10_s)) }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(screen) { screen.texts().any { it.startsWith("${text(R.string.resume)} · ") } }
        assertFalse(screen.texts().toString(), screen.shows(resume))
    }

    @Test
    fun translateShowsOnlyWithItsSettingOnAndGivesTheSubtitleCuesThroughTheTranslator() {
        ExtraSettings.setSubtitleTranslate(context, true)
        val screen = openTheLoop()
        screen.click(resume)
        waitFor(screen) { screen.shows(text(R.string.audio_subtitles)) }
        screen.click(text(R.string.audio_subtitles))
        // The Loop's English subtitles (the last "English" of the sheet, under the audio tracks).
        waitFor(screen) { screen.shows("German") }
        screen.click("English")
        waitFor(screen) { screen.shows(text(R.string.translate)) }
        ExtraSettings.setSubtitleTranslate(context, false)
        waitFor(screen) { !screen.shows(text(R.string.translate)) }
        ExtraSettings.setSubtitleTranslate(context, true)
        waitFor(screen) { screen.shows(text(R.string.translate)) }
        screen.click(text(R.string.translate))
        waitFor(screen) { screen.texts().any { Regex("Line \\d+ of the English subtitles.").matches(it) } }
    }
}
