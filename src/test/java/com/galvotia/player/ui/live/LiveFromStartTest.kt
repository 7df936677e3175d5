package com.galvotia.player.ui.live

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.TvLink
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers

/**
 * The live screen as the app's root reaches it, from a start with a stored account: its player is
 * built with the playback settings, plays TS and HLS, finds the live edge again, goes to
 * picture-in-picture and rewinds into what it recorded.
 */
@RunWith(RobolectricTestRunner::class)
class LiveFromStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val xtream = StubServers.base("xtream")
    private lateinit var controller: ActivityController<MainActivity>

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
        controller = AppHost.start()
        val activity = controller.get()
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
    fun leavingTheAppDuringALiveChannelGoesToPictureInPictureAndKeepsPlaying() {
        val (activity, player) = openChannel(101, "$xtream/live/demo/demo123/101.ts")
        // Past the stub's first clip: its live stream keeps coming, as a channel's does.
        repeat(150) { if (player.currentPosition < 8_000L) AppHost.advance(100) }
        assertTrue(player.isPlaying)
        controller.userLeaving().pause()
        AppHost.advance(1000)
        assertTrue(activity.isInPictureInPictureMode && player.playWhenReady && player.playbackState == Player.STATE_READY)
    }

    @Test
    fun aLiveChannelWithoutArchiveRewindsIntoWhatItRecordedHere() {
        // On a TV, whose remote has the rewind key, with the AAC decoder a device has (fullscreen
        // picks an audio track when none plays).
        SettingsStore.update(app) { it.copy(displayMode = DisplayModeOverride.TV) }
        standInDecoders(MediaFormat.MIMETYPE_AUDIO_AAC)
        try {
            val (activity, player) = openChannel(102, "$xtream/live/demo/demo123/102.ts")
            // World Report keeps no archive: what it plays is recorded, and from 30 s of it a
            // rewind plays the recording instead of going back to live.
            repeat(450) { if (LocalTimeshift.spanMs() < 32_000L) AppHost.advance(100) }
            // Fullscreen's animations never end: its frames follow the time the test lets pass.
            ShadowChoreographer.setPaused(true)
            // A second tap on the playing channel takes it fullscreen, which takes the remote's keys.
            AppHost.click(activity, "World Report", 1000)
            activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_REWIND))
            AppHost.advance(2000)
            assertTrue(player.currentMediaItem?.localConfiguration?.uri.toString().startsWith("${LocalTimeshift.SCHEME}://local/"))
            val at = player.currentPosition
            AppHost.advance(2000)
            assertTrue(player.isPlaying && player.currentPosition > at)
        } finally {
            SettingsStore.update(app) { it.copy(displayMode = DisplayModeOverride.AUTO) }
            MediaCodecUtil.clearDecoderInfoCache()
        }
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

    /** The stub M3U list's HLS channel (Stub Sport 2 HD), opened from the start; its player once it plays. */
    private fun openHlsChannel(): ExoPlayer {
        M3uSource.init(app)
        val list = M3uSource.forUrl(StubServers.base("m3u") + "/playlist.m3u")
        val id = runBlocking { M3uSource.load(list) }.channels.first { it.name == "Stub Sport 2 HD" }.streamId
        val (_, player) = openChannel(id, StubServers.base("m3u") + "/play/live/104.m3u8", list, M3uSource.ACCOUNT_USER, M3uSource.ACCOUNT_PASS)
        repeat(150) { if (player.currentPosition < 1_000L) AppHost.advance(100) }
        assertTrue("state ${player.playbackState} at ${player.currentPosition}", player.isPlaying && player.currentPosition >= 1_000L)
        return player
    }

    @Test
    fun theHlsChannelOfAnM3uListPlays() {
        openHlsChannel()
    }

    @Test
    fun fallingBehindTheLiveWindowGoesBackToTheLiveEdge() {
        // A device's H.264 decoder: with a drained buffer the video renderer waits for data, and
        // the player then reports why none comes.
        standInDecoders(MediaFormat.MIMETYPE_VIDEO_AVC)
        try {
            val player = openHlsChannel()
            val errors = mutableListOf<Int>()
            var reloads = 0
            player.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) { errors += error.errorCode }
                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { reloads++ }
            })
            // The list's host runs its live window a minute ahead: the next playlist starts past
            // every segment the player has, which leaves it behind the live window.
            m3uState("""{"live_ahead_seconds": 60}""")
            repeat(300) { if (errors.isEmpty()) AppHost.advance(100) }
            assertEquals(listOf(PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW), errors)
            repeat(100) { if (!player.isPlaying) AppHost.advance(100) }
            // Playing again from the live edge of the same item, not reloaded by a reconnect.
            assertTrue(player.isPlaying && reloads == 0)
        } finally {
            m3uState("""{"live_ahead_seconds": 0}""")
            MediaCodecUtil.clearDecoderInfoCache()
        }
    }

    /** Decoders for [mimes] as a device has them, which Robolectric lacks. */
    private fun standInDecoders(vararg mimes: String) {
        for (mime in mimes) {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
            val video = mime.startsWith("video/")
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                    profile = if (video) MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline else MediaCodecInfo.CodecProfileLevel.AACObjectLC
                    level = if (video) MediaCodecInfo.CodecProfileLevel.AVCLevel4 else 0
                }))
            if (video) capabilities.setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.$mime").setCapabilities(capabilities.build()).build())
            // A picture passes as it came; an AAC frame gives its 1024 samples (16-bit mono) of silence.
            ShadowMediaCodec.addDecoder("stand-in.$mime", ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output ->
                if (video) output.put(input) else output.put(ByteArray(2048)).also { input.position(input.limit()) }
            })
        }
        MediaCodecUtil.clearDecoderInfoCache()
    }

    private fun m3uState(json: String) {
        val c = URL("${StubServers.base("m3u")}/_admin/state").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, c.responseCode)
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
