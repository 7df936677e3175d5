package com.galvotia.player.ui.vod

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.loadControl
import com.galvotia.player.ui.live.renderers
import com.galvotia.player.ui.login.ScreenNodes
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
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    private lateinit var activity: MainActivity

    @After
    fun close() = AppHost.closeAll()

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

    /** An earlier start: consent given, Demo logged in with its catalogue, movie [id] half seen; now home's tile opens its sheet. */
    private fun openFromHome(id: Int = 201, title: String = "The Loop"): ScreenNodes = runBlocking {
        LegalConsent.accept(context)
        VodRepo.movieSetup(context, server, "demo", "demo123")
        PlaylistAccounts.upsertCurrent(context, "Demo", server, "demo", "demo123")
        context.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", "demo").putString("password", "demo123").commit()
        WatchHistory.add(context, WatchHistory.MOVIES, id)
        PlaybackPositions.save(context, PlaybackPositions.movieKey(id), 95_000L, 600_000L)

        activity = AppHost.start().get()
        val screen = ScreenNodes(activity)
        waitFor(screen) { screen.shows(title) }
        clickTile(title)
        waitFor(screen) { screen.shows(resume) }
        screen
    }

    /** The player of the screen, once it has a movie. */
    private fun player(): ExoPlayer? {
        fun find(v: View): ExoPlayer? = when (v) {
            is PlayerView -> (v.player as? ExoPlayer)?.takeIf { it.currentMediaItem != null }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)
    }

    @Test
    fun homeOpensTheResumedMovieAndTheMovieCatalogue() {
        val screen = openFromHome()
        // Opened from outside for one movie, Back from its sheet leaves the movies screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(screen) { !screen.shows(resume) && screen.shows(text(R.string.movies_2)) }
        assertFalse(screen.shows("5 ${text(R.string.movies_2)}"))

        screen.click(text(R.string.movies_2))
        waitFor(screen) { screen.shows("5 ${text(R.string.movies_2)}") && screen.shows("Colour Bars: A History") }
    }

    @Test
    fun theMoviePlayerIsBuiltWithTheDecoderAndBufferChosenInSettings() {
        SettingsStore.update(context) { it.copy(decoder = DecoderMode.AUTO, buffer = BufferMode.UNSTABLE) }
        try {
            val screen = openFromHome()
            screen.click(resume)
            waitFor(screen) { player() != null }
            // Auto keeps both of NextLib's FFmpeg renderers; the unstable-link buffer keeps 60 to 240 s.
            assertEquals(listOf("FfmpegAudioRenderer", "FfmpegVideoRenderer"), renderers(player()!!).filter { it.startsWith("Ffmpeg") }.sorted())
            assertEquals(60_000_000L to 240_000_000L, loadControl(player()!!).let { it["minBufferUs"] to it["maxBufferUs"] })
        } finally {
            SettingsStore.update(context) { it.copy(buffer = BufferMode.BALANCED) }
        }
    }

    @Test
    fun theHlsMovieOfThePanelPlays() {
        val screen = openFromHome(205, "Colour Bars: A History")
        screen.click(resume)
        waitFor(screen) { (player()?.currentPosition ?: 0L) > 96_000L }
        assertTrue(player()!!.isPlaying)
        assertEquals("http://${server}movie/demo/demo123/205.m3u8", player()!!.currentMediaItem?.localConfiguration?.uri.toString())
    }
}
