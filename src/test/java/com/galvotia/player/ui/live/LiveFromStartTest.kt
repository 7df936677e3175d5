package com.galvotia.player.ui.live

import android.app.Application
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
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
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.AppSettings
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File
import kotlinx.coroutines.runBlocking

/** The live screen as the app's root reaches it, from a start with a stored account. */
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

    /** Starts the program with Demo logged in, on a device of [mode]. */
    private fun start(mode: DisplayModeOverride = DisplayModeOverride.AUTO, settings: (AppSettings) -> AppSettings = { it }): MainActivity {
        SettingsStore.update(app) { settings(it.copy(launchAnimation = false, sleepTimerMinutes = 0, displayMode = mode)) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", StubServers.base("xtream"))
            .putString("username", "demo").putString("password", "demo123").commit()
        return AppHost.start().get().also { AppHost.advance(1500) }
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

    private fun press(activity: MainActivity, key: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        AppHost.advance(200)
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
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0, displayMode = DisplayModeOverride.TV) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", StubServers.base("xtream"))
            .putString("username", "demo").putString("password", "demo123").commit()
        val activity = AppHost.start().get()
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
        fun key(code: Int) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            AppHost.advance(300)
        }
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
    fun withLiveFullscreenFirstATvOpensLiveOnItsStartupChannelInFullScreen() {
        ExtraSettings.setLiveFullscreenFirst(app, true)
        val activity = start(DisplayModeOverride.TV) { it.copy(startupChannel = StartupChannelMode.LAST, lastLiveChannelId = 105) }
        press(activity, KeyEvent.KEYCODE_MENU)
        AppHost.click(activity, "Live TV")
        waitFor(activity) { fullscreen(activity) }
        assertTrue(playing(activity)!!.endsWith("/105.ts"))
    }

    @Test
    fun theMuteKeyMutesLiveFullscreenAndVolumeUpLeavesMute() {
        val activity = start(DisplayModeOverride.TV)
        openFullscreen(activity)
        press(activity, KeyEvent.KEYCODE_VOLUME_MUTE)
        assertEquals(0f, player(activity)!!.volume)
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
}
