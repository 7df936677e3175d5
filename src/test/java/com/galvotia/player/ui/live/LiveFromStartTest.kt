package com.galvotia.player.ui.live

import android.app.Application
import android.os.SystemClock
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
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.login.ScreenNodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live screen as the app's root reaches it, from a start with a stored account. */
@RunWith(RobolectricTestRunner::class)
class LiveFromStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun close() = AppHost.closeAll()

    @Test
    fun aChannelAskedForByTheRemoteOpensAndPlaysOnTheLiveScreen() {
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", StubServers.base("xtream"))
            .putString("username", "demo").putString("password", "demo123").commit()
        val activity = AppHost.start().get()
        AppHost.advance(1500)
        TvLink.channelRequest = 101
        fun playing(v: View): String? = when (v) {
            is PlayerView -> v.player?.currentMediaItem?.localConfiguration?.uri?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { playing(v.getChildAt(it)) }
            else -> null
        }
        var url: String? = null
        repeat(100) { if (url == null) { AppHost.advance(100); url = playing(activity.window.decorView) } }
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
        // A TV's window holds the focus, and the D-pad has brought it to the first channel.
        fun focusFirstChannel() = nodes(activity.window.decorView).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Stub News 24" } &&
                node.config.getOrNull(SemanticsActions.RequestFocus) != null
        }.config[SemanticsActions.RequestFocus].action!!.invoke()
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
        focusFirstChannel()
        AppHost.advance(300)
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
}
