package com.galvotia.player.ui.live

import android.app.Application
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.BufferMode
import com.galvotia.player.data.settings.DecoderMode
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.StartupChannelMode
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.login.ScreenNodes
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSensor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.util.ReflectionHelpers

/**
 * The live screen as the app's root reaches it, from a start with a stored account: among its
 * jobs, its player is built with the playback settings, plays TS and HLS, finds the live edge
 * again, goes to picture-in-picture and rewinds into what it recorded.
 */
@RunWith(RobolectricTestRunner::class)
class LiveFromStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        AppHost.closeAll()
        // ExtraSettings outlives a test in this process.
        ExtraSettings.setLiveFullscreenFirst(app, false)
        ExtraSettings.setTechInfo(app, false)
    }

    private val xtream = StubServers.base("xtream")
    private lateinit var controller: ActivityController<MainActivity>

    /** Starts the program with Demo (or the account given) logged in, on a device of [mode]. */
    private fun start(
        mode: DisplayModeOverride = DisplayModeOverride.AUTO, server: String = xtream, user: String = "demo",
        password: String = "demo123", settings: (AppSettings) -> AppSettings = { it },
    ): MainActivity {
        SettingsStore.update(app) { settings(it.copy(launchAnimation = false, sleepTimerMinutes = 0, displayMode = mode)) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", server)
            .putString("username", user).putString("password", password).commit()
        controller = AppHost.start()
        // Past the app's ready hold, which a busy machine stretches: its screens show.
        return controller.get().also { AppHost.advance(1500); until { AppHost.texts(it).isNotEmpty() } }
    }

    /** Channel [id] as the remote asks for it, on the screen and player once that plays [url]. */
    private fun openChannel(id: Int, url: String, mode: DisplayModeOverride = DisplayModeOverride.AUTO, server: String = xtream, user: String = "demo", password: String = "demo123"): Pair<MainActivity, ExoPlayer> {
        val activity = start(mode, server, user, password)
        TvLink.channelRequest = id
        until { playing(activity) == url }
        assertEquals(url, playing(activity))
        return activity to player(activity)!!
    }

    /** Lets app time pass until [done], for at most a minute of real time: a busy machine stretches loading. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000L
        while (!done() && System.currentTimeMillis() < end) AppHost.advance(100)
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun player(activity: MainActivity): ExoPlayer? =
        views(activity.window.decorView).filterIsInstance<PlayerView>().firstNotNullOfOrNull { it.player as? ExoPlayer }

    private fun playing(activity: MainActivity) = player(activity)?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun fullscreen(activity: MainActivity) = views(activity.window.decorView).any { it is TouchWrapper }

    private fun waitFor(activity: MainActivity, done: () -> Boolean) = AppHost.waitFor(activity, { AppHost.texts(activity) }, done)

    /** Channel 101 as the remote asks for it, then a second click on it: full screen. */
    private fun openFullscreen(activity: MainActivity) {
        TvLink.channelRequest = 101
        waitFor(activity) { playing(activity)?.endsWith("/101.ts") == true }
        AppHost.click(activity, "Stub News 24")
        waitFor(activity) { fullscreen(activity) }
        AppHost.advance(300)
    }

    private fun press(activity: MainActivity, key: Int, ms: Long = 200) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        AppHost.advance(ms)
    }

    @Test
    fun aChannelAskedForByTheRemoteOpensAndPlaysOnTheLiveScreen() {
        val activity = start()
        TvLink.channelRequest = 101
        var url: String? = null
        repeat(100) { if (url == null) { AppHost.advance(100); url = playing(activity) } }
        assertEquals("${StubServers.base("xtream")}/live/demo/demo123/101.ts", url)
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Stub News 24"))
    }

    /** The live screen on a TV layout, opened from home's Live TV tile. */
    private fun liveOnTv(): Pair<MainActivity, ScreenNodes> {
        val activity = start(DisplayModeOverride.TV)
        val screen = ScreenNodes(activity)
        AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Live TV") }
        screen.click("Live TV")
        AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Stub News 24") }
        return activity to screen
    }

    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(merged)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }

    @Test
    fun okHeldOnAChannelOfTheListOrTheGridOpensItsActions() {
        val (activity, screen) = liveOnTv()
        fun key(code: Int) = press(activity, code, 300)
        // The remote's OK held: a first press, a repeat after 600 ms, released at 700 ms.
        fun holdOk() {
            val down = SystemClock.uptimeMillis()
            activity.dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0))
            AppHost.advance(600)
            activity.dispatchKeyEvent(KeyEvent(down, down + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1))
            activity.dispatchKeyEvent(KeyEvent(down, down + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0))
            AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Hide channel") }
        }
        // A TV's window holds the focus. Down goes through the categories until News shows its
        // three channels, Right goes into them onto Stub News 24.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
        repeat(8) { if (!screen.shows("CHANNEL LIST (3)")) key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Left goes back to News, which keeps its channels; Right goes into them again.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        AppHost.advance(1000)
        assertTrue(screen.texts().toString(), screen.shows("CHANNEL LIST (3)"))
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        holdOk()
        assertEquals(101, LiveChannelActions.pending)
        screen.click("Close")

        // Up to the list/grid pill, OK turns the list into a grid; down to a tile, OK held.
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        AppHost.waitFor(activity, { screen.texts() }) { screen.shows("Stub News 24") }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertFalse(screen.shows("Hide channel"))
        holdOk()
    }

    @Test
    fun theLiveHeadersSearchFieldShowsItsPlaceholderWholeOnATv() {
        val (activity, _) = liveOnTv()
        // The placeholder as laid out inside the field: no line of it is cut off.
        val placeholder = nodes(activity.window.decorView, merged = false).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Search" }
        }
        val layout = ArrayList<TextLayoutResult>()
        placeholder.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
        assertFalse(layout.single().didOverflowHeight)
    }

    @Test
    fun withLiveFullscreenFirstATvOpensLiveOnTheLastChannelInFullScreen() {
        ExtraSettings.setLiveFullscreenFirst(app, true)
        // "When Live TV opens" left at Automatic.
        val activity = start(DisplayModeOverride.TV) { it.copy(startupChannel = StartupChannelMode.NONE, lastLiveChannelId = 105) }
        press(activity, KeyEvent.KEYCODE_MENU)
        AppHost.click(activity, "Live TV")
        waitFor(activity) { fullscreen(activity) }
        assertTrue(playing(activity)!!.endsWith("/105.ts"))
    }

    @Test
    fun theMuteKeyMutesLiveFullscreenShowingTheIndicatorAndVolumeUpLeavesMute() {
        val activity = start(DisplayModeOverride.TV)
        openFullscreen(activity)
        assertFalse(AppHost.texts(activity).contains("0%"))
        press(activity, KeyEvent.KEYCODE_VOLUME_MUTE)
        assertEquals(0f, player(activity)!!.volume)
        // The volume indicator, with the muted icon at 0 %.
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("0%"))
        press(activity, KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(1f, player(activity)!!.volume)
    }

    @Test
    fun theTechnicalInfoControlShowsTheStatisticsOverLiveFullscreen() {
        val activity = start(DisplayModeOverride.TV)
        press(activity, KeyEvent.KEYCODE_MENU)
        waitFor(activity) { AppHost.texts(activity).contains("Settings") }
        AppHost.click(activity, "Settings")
        AppHost.click(activity, "Live TV")
        AppHost.click(activity, "Technical info on screen")
        openFullscreen(activity)
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Dropped frames"))
    }

    @Test
    fun onAPhoneTheForcedLandscapeGoesOnceTurnedAndTheSensorIsFollowedWhileAutoRotateIsOn() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        fun hold(x: Float, y: Float) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
            AppHost.advance(100)
        }
        fun autoRotate(on: Boolean) {
            Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, if (on) 1 else 0)
            app.contentResolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null)
            AppHost.advance(200)
        }
        autoRotate(true)
        val activity = start(DisplayModeOverride.PHONE)
        openFullscreen(activity)
        // Held upright at first, then sideways: the player keeps landscape.
        hold(0f, 9.8f)
        hold(9.8f, 0f)
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        // Upright again after sideways: the forced landscape goes and the sensor is followed.
        hold(0f, 9.8f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        // With the system's auto-rotate off, sensor landscape comes back, and on again, the sensor.
        autoRotate(false)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        autoRotate(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(activity) { !fullscreen(activity) }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun aMergedChannelWithoutGuideIdSharesTheIdOfItsSameNamedChannel() = runBlocking {
        // A merged playlist file whose copy of Stub News 24 has no guide id; both catalogues cached.
        val file = File(app.filesDir, "tuner.m3u").apply {
            writeText("#EXTM3U\n#EXTINF:-1 group-title=\"News\",UK: Stub News 24 HD\n${StubServers.base("xtream")}/live/demo/demo123/101.ts\n")
        }
        M3uSource.init(app)
        val tuner = PlaylistAccounts.add(app, "Tuner", M3uSource.forFile(file), "", "")
        PlaylistAccounts.upsertCurrent(app, "Demo", StubServers.base("xtream"), "demo", "demo123")
        MergedSources.toggle(app, tuner.id)
        for (account in listOf(tuner, PlaylistAccounts.active(app)!!)) {
            val live = XtreamApi(account.serverUrl, account.username, account.password).loadLiveData().getOrThrow()
            LiveTvCache.save(app, account.serverUrl, account.username, account.password, live.categories, live.channels)
        }
        val activity = start()
        press(activity, KeyEvent.KEYCODE_MENU)
        waitFor(activity) { AppHost.texts(activity).contains("Sport hub") }
        AppHost.click(activity, "Sport hub")
        // The guide the sport hub reads gives the copy the guide id of the primary's Stub News 24.
        waitFor(activity) { SportHubMemory.snapshot?.channels.orEmpty().any { it.name == "UK: Stub News 24 HD" } }
        assertEquals("news24.stub", SportHubMemory.snapshot!!.channels.first { it.name == "UK: Stub News 24 HD" }.epgChannelId)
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
        standInDecoders(MediaFormat.MIMETYPE_AUDIO_AAC)
        try {
            val (activity, player) = openChannel(102, "$xtream/live/demo/demo123/102.ts", DisplayModeOverride.TV)
            // World Report keeps no archive: what it plays is recorded, and from 30 s of it a
            // rewind plays the recording instead of going back to live.
            repeat(450) { if (LocalTimeshift.spanMs() < 32_000L) AppHost.advance(100) }
            // Fullscreen's animations never end: its frames follow the time the test lets pass.
            ShadowChoreographer.setPaused(true)
            // A second tap on the playing channel takes it fullscreen, which takes the remote's keys.
            AppHost.click(activity, "World Report", 1000)
            activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
            press(activity, KeyEvent.KEYCODE_MEDIA_REWIND)
            AppHost.advance(2000)
            assertTrue(player.currentMediaItem?.localConfiguration?.uri.toString().startsWith("${LocalTimeshift.SCHEME}://local/"))
            val at = player.currentPosition
            AppHost.advance(2000)
            assertTrue(player.isPlaying && player.currentPosition > at)
        } finally {
            MediaCodecUtil.clearDecoderInfoCache()
        }
    }

    @Test
    fun theAudioRowOfFullscreensTouchSettingsSwitchesToTheChannelsOtherLanguage() {
        standInDecoders(MediaFormat.MIMETYPE_AUDIO_AAC)
        try {
            val activity = start(DisplayModeOverride.TABLET)
            openFullscreen(activity)
            val player = player(activity)!!
            waitFor(activity) { player.audioFormat?.language == "en" }
            // On a tablet the touch bar's toggle (top right, without a label) unfolds its buttons.
            val toggle = nodes(activity.window.decorView).filter {
                it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                    it.config.getOrNull(SemanticsProperties.ContentDescription) == null
            }.maxBy { it.boundsInRoot.right - it.boundsInRoot.top }
            toggle.config[SemanticsActions.OnClick].action!!.invoke()
            AppHost.advance(300)
            ScreenNodes(activity).click("Settings")
            AppHost.click(activity, "Audio 1/2")
            waitFor(activity) { player.audioFormat?.language == "de" }
        } finally {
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
        val (_, player) = openChannel(id, StubServers.base("m3u") + "/play/live/104.m3u8", server = list, user = M3uSource.ACCOUNT_USER, password = M3uSource.ACCOUNT_PASS)
        until { player.isPlaying }
        val at = player.currentPosition
        AppHost.advance(1000)
        assertTrue("state ${player.playbackState} at ${player.currentPosition}", player.isPlaying && player.currentPosition > at)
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
