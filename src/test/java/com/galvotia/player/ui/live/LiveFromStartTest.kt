package com.galvotia.player.ui.live

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.TvLink
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The live screen as the app's root reaches it, from a start with a stored account. */
@RunWith(RobolectricTestRunner::class)
class LiveFromStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val xtream = StubServers.base("xtream")

    @After
    fun close() = AppHost.closeAll()

    /**
     * Starts the app with a stub account stored and asks for channel [id] as the remote does;
     * the screen and its player once that plays [url].
     */
    private fun openChannel(id: Int, url: String, server: String = xtream, user: String = "demo", password: String = "demo123"): Pair<MainActivity, ExoPlayer> {
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", user).putString("password", password).commit()
        val activity = AppHost.start().get()
        AppHost.advance(1500)
        TvLink.channelRequest = id
        fun player(v: View): ExoPlayer? = when (v) {
            is PlayerView -> v.player as? ExoPlayer
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { player(v.getChildAt(it)) }
            else -> null
        }
        fun playing() = player(activity.window.decorView)?.currentMediaItem?.localConfiguration?.uri?.toString()
        repeat(100) { if (playing() != url) AppHost.advance(100) }
        assertEquals(url, playing())
        return activity to player(activity.window.decorView)!!
    }

    @Test
    fun aChannelAskedForByTheRemoteOpensAndPlaysOnTheLiveScreen() {
        val (activity, _) = openChannel(101, "$xtream/live/demo/demo123/101.ts")
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Stub News 24"))
    }

    @Test
    fun theLivePlayerIsBuiltWithTheDecoderAndBufferChosenInSettings() {
        SettingsStore.update(app) { it.copy(decoder = DecoderMode.SOFTWARE, buffer = BufferMode.LOW_LATENCY) }
        try {
            val (_, player) = openChannel(101, "$xtream/live/demo/demo123/101.ts")
            // Software keeps NextLib's FFmpeg audio renderer and leaves out its video one; the
            // low-latency buffer starts playback after 1.2 s.
            assertEquals(listOf("FfmpegAudioRenderer"), renderers(player).filter { it.startsWith("Ffmpeg") })
            assertEquals(15_000_000L to 1_200_000L, loadControl(player).let { it["minBufferUs"] to it["bufferForPlaybackUs"] })
        } finally {
            SettingsStore.update(app) { it.copy(decoder = DecoderMode.AUTO, buffer = BufferMode.BALANCED) }
        }
    }

    @Test
    fun theHlsChannelOfAnM3uListPlays() {
        M3uSource.init(app)
        val list = M3uSource.forUrl(StubServers.base("m3u") + "/playlist.m3u")
        val id = runBlocking { M3uSource.load(list) }.channels.first { it.name == "Stub Sport 2 HD" }.streamId
        val (_, player) = openChannel(id, StubServers.base("m3u") + "/play/live/104.m3u8", list, M3uSource.ACCOUNT_USER, M3uSource.ACCOUNT_PASS)
        repeat(150) { if (player.currentPosition < 1_000L) AppHost.advance(100) }
        assertTrue("state ${player.playbackState} at ${player.currentPosition}", player.isPlaying && player.currentPosition >= 1_000L)
    }
}

/** The class names of [player]'s renderers. */
fun renderers(player: ExoPlayer) = (0 until player.rendererCount).map { player.getRenderer(it).javaClass.simpleName }

/** The buffer durations of [player]'s load control (µs), which Media3 keeps to itself. */
fun loadControl(player: ExoPlayer): Map<String, Long> {
    val internal = ReflectionHelpers.getField<Any>(player, "internalPlayer")
    val control = ReflectionHelpers.getField<Any>(internal, "loadControl")
    return listOf("minBufferUs", "maxBufferUs", "bufferForPlaybackUs").associateWith { ReflectionHelpers.getField<Long>(control, it) }
}
